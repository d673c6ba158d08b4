package com.jalratra.rpassistant.JSONFormat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/*
    @FIELDNAME(...) Parameters are listed as an API but names used in JSON are required.
 */
public class PredicateFormatDurability implements IPredicate {

    /**
     * Boxed types stay null when unset, so only the predicate keys actually assigned appear in the
     * JSON.
     */
    @SerializedName("damaged")
    @Expose
    private Integer damaged;
    @SerializedName("damage")
    @Expose
    private Double damage;

    public PredicateFormatDurability setDamaged(Integer damaged) {
        this.damaged = damaged;
        return this;
    }

    public PredicateFormatDurability setDamage(Double damage) {
        this.damage = damage;
        return this;
    }

}
