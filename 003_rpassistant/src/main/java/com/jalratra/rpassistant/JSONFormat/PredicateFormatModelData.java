package com.jalratra.rpassistant.JSONFormat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/*
    @FIELDNAME(...) Parameters are listed as an API but names used in JSON are required.
 */
public class PredicateFormatModelData implements IPredicate {

    /**
     * Field name matches the JSON key exactly; the setter name mirrors it for the same reason.
     */
    @SerializedName("custom_model_data")
    @Expose
    private Integer custom_model_data;

    public PredicateFormatModelData set_custom_model_data(Integer custom_model_data) {
        this.custom_model_data = custom_model_data;
        return this;
    }

}
