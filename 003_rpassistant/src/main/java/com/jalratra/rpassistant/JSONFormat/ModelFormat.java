/*
 * Gson shape of a model file that holds only a parent model and its texture layers, with no
 * overrides; its setters return this so calls chain, as in new
 * ModelFormat().setParent(p).setTextures(t).
 */
package com.jalratra.rpassistant.JSONFormat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/*
    @FIELDNAME(...) Parameters are listed as an API but names used in JSON are required.
 */
public class ModelFormat {

    @SerializedName("parent")
    @Expose
    private String parent;
    @SerializedName("textures")
    @Expose
    private ChildTextureFormat textures;

    public String getParent() {
        return parent;
    }

    public ModelFormat setParent(String parent) {
        this.parent = parent;
        return this;
    }

    public ChildTextureFormat getTextures() {
        return textures;
    }

    public ModelFormat setTextures(ChildTextureFormat textures) {
        this.textures = textures;
        return this;
    }

}
