/*
 * Empty class that is both a JsonModel and Serializable.
 */
package qsbk.app.millionaire.model;

import java.io.Serializable;

import qsbk.app.millionaire.utils.json.JsonModel;

public class SerializableModel extends JsonModel implements Serializable {
}
