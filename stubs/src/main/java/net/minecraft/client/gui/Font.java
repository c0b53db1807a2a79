// Stand-in for Minecraft's Font: text is recorded by GuiGraphics, never laid out.
package net.minecraft.client.gui;

public class Font {}
