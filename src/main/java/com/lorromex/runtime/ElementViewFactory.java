/*
 * Picks the view for each HTML element. Divs with an if attribute are kept or swapped for an empty
 * view according to the shared condition evaluator. Images and form controls get their own views,
 * and everything else gets the stock HTML views. Reaching a form element empties the shared
 * control, field and name tables in FormUtils, so they only describe the latest form.
 */
package com.lorromex.runtime;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class ElementViewFactory extends HTMLEditorKit.HTMLFactory {
   final FormEditorKit editorKit;

   ElementViewFactory(FormEditorKit editorKit) {
      this.editorKit = editorKit;
   }

   @Override
   public View create(Element elem) {
      Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
      if(o instanceof HTML.Tag) {
         HTML.Tag kind = (HTML.Tag)o;
         // A div without an if attribute falls through to the form check and then to the default
         // view.
         if(kind == HTML.Tag.DIV) {
            Object ifAttribute = elem.getAttributes().getAttribute("if");
            if(ifAttribute != null) {
               View v = super.create(elem);
               if(!FormUtils.conditionEvaluator.evaluate(ifAttribute.toString())) {
                  return new ConditionalView(this, elem);
               }

               return v;
            }
         } else if(kind == HTML.Tag.IMG) {
            return new ImageElementView(elem);
         }

         if(kind == HTML.Tag.FORM) {
            FormUtils.formControls.clear();
            FormUtils.formFields.clear();
            FormUtils.namedControls.clear();
         } else if(kind == HTML.Tag.INPUT || kind == HTML.Tag.TEXTAREA || kind == HTML.Tag.SELECT) {
            return new FormControlView(this, elem, elem);
         }
      }

      return super.create(elem);
   }
}
