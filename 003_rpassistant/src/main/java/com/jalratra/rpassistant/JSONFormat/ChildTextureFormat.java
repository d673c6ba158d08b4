/*
 * Holds the layer0 and layer1 texture paths that Gson writes under those keys in a model's
 * textures object; the one-argument constructor leaves layer1 null, and either setter can replace
 * a path later.
 */
package com.jalratra.rpassistant.JSONFormat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChildTextureFormat {

    @SerializedName("layer0")
    @Expose
    private String layer0;

    @SerializedName("layer1")
    @Expose
    private String layer1;

    public ChildTextureFormat(String layer0) {
        this.layer0 = layer0;
    }

    public ChildTextureFormat(String layer0, String layer1) {
        this.layer0 = layer0;
        this.layer1 = layer1;
    }

    public void setLayer1(String layer1) {
        this.layer1 = layer1;
    }

    public void setLayer0(String layer0) {
        this.layer0 = layer0;
    }
}
