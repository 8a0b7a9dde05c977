/*
 * Serializable pair of card and pwd strings; ExchangeOrder fills one for each entry of card_list.
 */
package qsbk.app.millionaire.model;

import java.io.Serializable;

import qsbk.app.millionaire.utils.json.JsonModel;

public class ChargeCard extends JsonModel implements Serializable{
    public String card;
    public String pwd;
}
