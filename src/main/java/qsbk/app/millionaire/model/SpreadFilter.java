/*
 * Holds TYPE_TOTAL (0) and TYPE_NEWER (1) as instance fields, so they can only be read through an
 * instance. It also declares a click listener that receives an int type.
 */
package qsbk.app.millionaire.model;

import qsbk.app.millionaire.utils.json.JsonModel;

public class SpreadFilter extends JsonModel {
    public int TYPE_TOTAL = 0;
    public int TYPE_NEWER = 1;

    public interface OnItemClickListener {
        void onClick(int type);
    }
}
