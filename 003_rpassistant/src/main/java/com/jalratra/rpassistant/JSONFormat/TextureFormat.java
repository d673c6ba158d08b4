/*
 * Gson shape of an item model with a parent, texture layers and a list of overrides, where each
 * override pairs a predicate with a model path; setters return this so a whole model can be built
 * in one chained expression.
 */
package com.jalratra.rpassistant.JSONFormat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/*
    @FIELDNAME(...) Parameters are listed as an API but names used in JSON are required.
 */
public class TextureFormat {

    @SerializedName("parent")
    @Expose
    private String parent;
    @SerializedName("textures")
    @Expose
    private ChildTextureFormat textures;
    /**
     * Stays null until setOverrides is called, so a model with no overrides has no list at all.
     */
    @SerializedName("overrides")
    @Expose
    private List<OverrideFormat> overrides = null;

    public String getParent() {
        return parent;
    }

    public TextureFormat setParent(String parent) {
        this.parent = parent;
        return this;
    }

    public ChildTextureFormat getTextures() {
        return textures;
    }

    public TextureFormat setTextures(ChildTextureFormat textures) {
        this.textures = textures;
        return this;
    }

    public List<OverrideFormat> getOverrides() {
        return overrides;
    }

    /**
     * Keeps the given list object itself, so later changes to that list show up in this model.
     */
    public TextureFormat setOverrides(List<OverrideFormat> overrides) {
        this.overrides = overrides;
        return this;
    }

}
