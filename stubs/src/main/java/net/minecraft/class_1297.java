/* Plain stand-in for Minecraft's entity (Minecraft can't be had here). */
package net.minecraft;

public class class_1297 {
}
