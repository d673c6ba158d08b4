/* Plain stand-in for Minecraft's player manager (Minecraft can't be had here): nobody is an operator. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3324 {

    /** isOperator */
    public boolean method_14569(GameProfile profile) {
        return false;
    }
}
