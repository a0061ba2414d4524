/*
 * Lists config section keys as translated labels, each with a Configure button that passes the key
 * and this screen to `openSection`, so the opened screen can return here. The screen shows only a
 * window of rows starting at `scroll`; scrolling changes the index and calls init to rebuild the
 * buttons for the new window. extractRenderState draws the labels for the same window, so both
 * must compute `visible` the same way. Done and close return to the parent.
 */
package com.pelvoria.livingwind.client.gui;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class LivingWindCommonCompatibilityScreen extends Screen {
    private final Screen parent;
    private final List<String> sectionKeys;
    private final BiConsumer<String, Screen> openSection;
    private int scroll;

    public LivingWindCommonCompatibilityScreen(Screen parent, List<String> sectionKeys, BiConsumer<String, Screen> openSection) {
        this(parent, sectionKeys, openSection, Component.translatable("livingwind.config.section.compatibility"));
    }

    public LivingWindCommonCompatibilityScreen(Screen parent, List<String> sectionKeys, BiConsumer<String, Screen> openSection, Component title) {
        super(title);
        this.parent = parent;
        // Copied so that later changes to the caller's list cannot shift rows under the buttons.
        this.sectionKeys = List.copyOf(sectionKeys);
        this.openSection = openSection;
    }

    @Override
    protected void init() {
        // init is called again on every scroll step, so the old buttons must be removed or they
        // would pile up.
        clearWidgets();
        int top = 46;
        // Rows are 26 px apart, with 100 px kept for the title and Done; a height of 360 fits 10
        // rows.
        int visible = Math.max(1, (height - 100) / 26);
        // mouseScrolled changes `scroll` without limits, so it is clamped here to the range 0 to
        // size - visible.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, sectionKeys.size() - visible)));
        int end = Math.min(sectionKeys.size(), scroll + visible);
        for (int i = scroll; i < end; i++) {
            String key = sectionKeys.get(i);
            int y = top + (i - scroll) * 26;
            addRenderableWidget(Button.builder(Component.translatable("livingwind.config.configure"), button -> openSection.accept(key, this))
                    .bounds(width / 2 + 15, y, Math.min(125, Math.max(60, width / 2 - 22)), 20)
                    .tooltip(Tooltip.create(Component.translatable("livingwind.config.section." + key)))
                    .build());
        }
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 75, height - 28, 150, 20)
                .build());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (deltaY != 0) {
            // signum moves exactly one row per wheel event whatever its size; scrolling up moves
            // toward the first section.
            scroll -= (int) Math.signum(deltaY);
            init();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title, width / 2, 17, 0xFFFFFFFF);
        int visible = Math.max(1, (height - 100) / 26);
        int end = Math.min(sectionKeys.size(), scroll + visible);
        for (int i = scroll; i < end; i++) {
            Component name = Component.translatable("livingwind.config.section." + sectionKeys.get(i));
            int left = Math.max(8, width / 2 - 150);
            // The label area ends 7 px before the Configure buttons at width / 2 + 15.
            int available = Math.max(10, width / 2 + 15 - left - 7);
            // Starting at 52, six pixels below the button top of 46, centers single-line text on
            // its 20 px button.
            int y = 52 + (i - scroll) * 26;
            String label = name.getString();
            if (font.width(label) <= available) {
                g.text(font, label, left, y, 0xFFFFFFFF);
            } else {
                // Wrap long labels onto two lines, breaking at the last space that fits
                String first = font.plainSubstrByWidth(label, available);
                // The break falls at the last space within the fitting prefix. With no space, the
                // text is cut mid-word, and anything beyond the second line's width is dropped.
                int space = first.lastIndexOf(' ');
                if (space > 0) {
                    first = first.substring(0, space);
                }
                g.text(font, first, left, y - 5, 0xFFFFFFFF);
                g.text(font, font.plainSubstrByWidth(label.substring(first.length()).trim(), available), left, y + 5, 0xFFFFFFFF);
            }
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
