package com.jalratra.rpassistant.JSONFormat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/*
    @FIELDNAME(...) Parameters are listed as an API but names used in JSON are required.
 */
public class OverrideFormat {

    /**
     * Declared as the interface, so Gson writes the fields of whichever concrete predicate is set.
     */
    @SerializedName("predicate")
    @Expose
    private IPredicate predicate;
    @SerializedName("model")
    @Expose
    private String model;

    /**
     * Setters return this for chaining, as in ModelFormat.
     */
    public OverrideFormat setPredicate(IPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public OverrideFormat setModel(String model) {
        this.model = model;
        return this;
    }

}
