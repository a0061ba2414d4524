/*
 * Keeps an EditBox's text to strings the predicate accepts: any rejected edit is reverted to the
 * last accepted text, and only accepted text reaches the change callback.
 */
package com.pelvoria.livingwind.client.gui;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.components.EditBox;

final class NumericEditValidation {
    private NumericEditValidation() {
    }

    static void install(EditBox box, Predicate<String> accepts, Consumer<String> changed) {
        box.setResponder(new Consumer<>() {
            // The fallback text starts as whatever the box holds at install time.
            private String last = box.getValue();
            private boolean restoring;

            @Override
            public void accept(String value) {
                // Ignore the responder call caused by restoring the previous value
                if (this.restoring) return;
                if (accepts.test(value)) {
                    this.last = value;
                    changed.accept(value);
                } else {
                    // The flag makes accept ignore the responder call caused by setValue, and
                    // finally clears it even if setValue throws.
                    this.restoring = true;
                    try {
                        box.setValue(this.last);
                    } finally {
                        this.restoring = false;
                    }
                }
            }
        });
    }
}
