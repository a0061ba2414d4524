// Stand-in for Minecraft's EditBox: a one-line text field with value, filter, max length, hint, suggestion, cursor and responder; typed characters and Backspace (259) edit it while it has focus.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursor, highlight;
    private boolean editable = true;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;
    private String suggestion;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() { return value; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setSuggestion(String suggestion) { this.suggestion = suggestion; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setCursorPosition(int pos) { this.cursor = Math.max(0, Math.min(value.length(), pos)); }
    public void setHighlightPos(int pos) { this.highlight = Math.max(0, Math.min(value.length(), pos)); }

    /** Text the filter refuses is ignored; longer text is cut to the max length; the responder hears every change. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = highlight = value.length();
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !editable) return false;
        // Unlike Minecraft's EditBox, typing here does not replace the text between cursor and
        // highlight and does not refuse characters that are not allowed in chat.
        String next = value.substring(0, cursor) + Character.toString(event.codepoint()) + value.substring(cursor);
        if (next.length() > maxLength || !filter.test(next)) return true;
        int at = cursor + 1;
        setValue(next);
        setCursorPosition(at);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace is handled, deleting one character; Minecraft's EditBox also handles
        // Delete, the arrows, Home, End and the select, copy, cut and paste shortcuts.
        if (!isFocused() || !editable || event.key() != 259 || cursor == 0) return false;
        int at = cursor - 1;
        setValue(value.substring(0, at) + value.substring(cursor));
        setCursorPosition(at);
        return true;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // No border, cursor, suggestion or scrolling is drawn, unlike Minecraft's EditBox.
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        Font font = Minecraft.getInstance().font;
        if (value.isEmpty() && hint != null) graphics.text(font, hint, getX() + 4, getY() + 6, 0xFF808080, false);
        else graphics.text(font, value, getX() + 4, getY() + 6, editable ? 0xFFE0E0E0 : 0xFF707070, false);
    }
}
