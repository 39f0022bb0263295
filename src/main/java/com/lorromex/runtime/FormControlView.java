/*
 * Builds the Swing control for an HTML form element, styles it according to the kind of component
 * the standard FormView creates, and records it in the shared static collections of FormUtils.
 * Text areas and text fields go into formFields. Every control goes into formControls. A control
 * is also put in namedControls when formElement has a NAME. On submit, data goes to
 * FormUtils.callback along with the enclosing form's ACTION, or to the normal FormView submission
 * when no callback is set.
 */
package com.lorromex.runtime;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;

class FormControlView extends FormView {
    final Element formElement;
    final ElementViewFactory context;

    /**
     * formElement is the element whose NAME attribute keys this control in FormUtils.namedControls.
     */
    FormControlView(ElementViewFactory context, Element element, Element formElement) {
        super(element);
        this.context=context;
        this.formElement=formElement;
    }

    /**
     * Creates the form control, styles it and registers it with FormUtils.
     */
    protected Component createComponent() {
        Component component=super.createComponent();

        // FormView wraps a TEXTAREA's JTextArea in a JScrollPane, so this branch handles text
        // areas, and the cast of the viewport view relies on that.
        if (component instanceof JScrollPane) {
            JScrollPane jsp=(JScrollPane) component;
            JTextArea textArea=(JTextArea) jsp.getViewport().getView();

            // The text wraps (set below), so there is never a horizontal scroll bar.
            jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            // Only the font family changes; the text area keeps the size it already had.
            textArea.setFont(new Font("Arial", Font.PLAIN, textArea.getFont().getSize()));
            textArea.setMargin(new Insets(5, 5, 5, 5));

            FormUtils.bindTabTraversal(textArea);

            FormUtils.formFields.add(textArea);
        } else if (component instanceof JComponent && !(component instanceof JTextComponent)) {
            ((JComponent) component).setOpaque(false);
        } else if (component instanceof JTextField) {
            // Text fields, including the JPasswordField subclass, reach this branch because the
            // branch above excludes every JTextComponent. That branch makes buttons, check boxes
            // and other non-text controls transparent.
            JTextField textField=(JTextField) component;

            // On macOS the field keeps the margin from its look and feel.
            if (!OsUtils.isMac()) {
                textField.setMargin(new Insets(3,5,4,5));
            }

            FormUtils.formFields.add(textField);
        } 

        FormUtils.formControls.add(component);

        // The key comes from formElement, not from this view's own element.
        Object nameValue=formElement.getAttributes().getAttribute(HTML.Attribute.NAME);

        // A control without a name stays in formControls but cannot be looked up by name.
        if (nameValue!=null) {
            FormUtils.namedControls.put(nameValue.toString(), component);
        }

        return component;
    }

    /**
     * Passes the submitted data to the FormUtils callback if one is set,
     * otherwise submits it normally.
     */
    protected void submitData(String data) {
        try {
            if (FormUtils.callback != null) {
                // With a callback set, the callback receives the data instead of the standard
                // submission, and empty data is not filtered out.
                Element form=findFormElement();

                // A control outside any FORM element drops the submission without logging.
                if (form==null) {
                    return;
                }

                // This is null when the form has no ACTION attribute, and the callback receives it
                // as is.
                String action=(String) form.getAttributes().getAttribute(HTML.Attribute.ACTION);
                
                FormUtils.callback.accept(action, data);
            } else {
                if (data==null || data.length()==0) {
                    AppLogger.info("Ignoring submit with empty data");
                    return;
                }

                super.submitData(data);
            }
        } catch (Throwable t) {
            // Catching Throwable keeps any failure, including one thrown by the callback, from
            // reaching the caller; the failure is only logged with the data.
            AppLogger.logWarning("Failed to submit data: "+data, t);
        }
    }

    /**
     * Finds the enclosing form element, if any.
     */
    private Element findFormElement() {
        // The walk starts at this control's own element and moves up through its parents.
        Element formElement=getElement();
        Element returnedElement=null;
        
        while (formElement!=null) {
            if (formElement.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.FORM) {
                returnedElement = formElement;
                // Clearing the cursor ends the loop, so the nearest FORM ancestor is returned, or
                // null at the root.
                formElement = null;
            } else {
                formElement=formElement.getParentElement();
            }
        }

        return returnedElement;
    }
}
