/*
 * Serializable wrapper for one remind string; the only constructor requires that string.
 */
package qsbk.app.millionaire.model;

import java.io.Serializable;

import qsbk.app.millionaire.utils.json.JsonModel;

public class DeliveryRemind extends JsonModel implements Serializable{
    public String remind;

    public DeliveryRemind(String str){
        this.remind = str;
    }
}
