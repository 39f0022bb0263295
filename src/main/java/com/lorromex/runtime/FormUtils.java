/*
 * Holds state shared by the form rendering code and prepares read-only HTML panes. setupHtmlPane
 * installs the form-aware editor kit, adds a body style built from the font plus an optional extra
 * rule, and loads the text. On the first call for a pane it also attaches link handling and the
 * optional listeners. toggleModel flips a button model stored on a document element, which label
 * links rely on.
 */
package com.lorromex.runtime;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonModel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class FormUtils {
   static ValueConsumer callback;
   /**
    * Created in the static block below and emptied by the view factory whenever it reaches a form
    * element.
    */
   static List formFields;
   static List formControls;
   static Map namedControls;
   private static String extraStyleRule;
   private static MouseWheelListener wheelListener;
   private static HyperlinkListener hyperlinkListener;
   /**
    * The view factory calls this without a null check, so it needs a value before any div with an
    * if attribute is rendered.
    */
   static ConditionEvaluator conditionEvaluator;

   public static void bindTabTraversal(Component component) {
      // Only plain TAB and shift TAB move focus.
      component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet(Arrays.asList(KeyStroke.getKeyStroke("pressed TAB"))));
      component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet(Arrays.asList(KeyStroke.getKeyStroke("shift pressed TAB"))));
   }

   public static void setupHtmlPane(JTextPane htmlPane, String text, Font font) {
      htmlPane.setEditorKit(createEditorKit());
      HTMLDocument htmlDoc = (HTMLDocument)htmlPane.getDocument();
      // For a 12 point Arial font this gives body { margin:0; padding:0; font-family: Arial;
      // font-size: 12pt; }.
      String defaultRule = "body { margin:0; padding:0; font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; }";
      htmlDoc.getStyleSheet().addRule(defaultRule);
      if(extraStyleRule != null) {
         htmlDoc.getStyleSheet().addRule(extraStyleRule);
      }

      htmlPane.setOpaque(false);
      // The text becomes the body content, so it should be an HTML fragment rather than a full
      // document.
      htmlPane.setText("<html><body>" + text + "</body></html>");
      // the pane is already set up
      for(MouseListener listener : htmlPane.getMouseListeners()) {
         if(listener instanceof LinkClickListener) {
            // Returning here keeps repeated calls from stacking listeners, while the kit, style
            // and text above are still refreshed.
            return;
         }
      }

      LinkClickListener linkClickListener = new LinkClickListener();
      htmlPane.addHyperlinkListener(linkClickListener);
      htmlPane.addMouseListener(linkClickListener);
      htmlPane.setEditable(false);
      htmlPane.setFocusable(false);
      if(wheelListener != null) {
         htmlPane.addMouseWheelListener(wheelListener);
      }

      if(hyperlinkListener != null) {
         htmlPane.addHyperlinkListener(hyperlinkListener);
      }

      htmlPane.setMargin(new Insets(0, 0, 0, 0));
   }

   public static void toggleModel(String id, HTMLDocument htmlDoc) {
      Element element = htmlDoc.getElement(id);
      if(element != null) {
         Enumeration e = element.getAttributes().getAttributeNames();

         while(e.hasMoreElements()) {
            Object attrib = e.nextElement();
            // Only attribute keys of a StyleConstants type named model count, and the value stored
            // under that key must be a ButtonModel.
            if(attrib instanceof StyleConstants && attrib.toString().equals("model")) {
               Object obj = element.getAttributes().getAttribute(attrib);
               if(obj instanceof ButtonModel) {
                  ButtonModel model = (ButtonModel)obj;
                  // Disabled models are left as they are, so a label link does nothing for a
                  // disabled control.
                  if(model.isEnabled()) {
                     model.setSelected(!model.isSelected());
                  }
               }
            }
         }
      }

   }

   public static HTMLEditorKit createEditorKit() {
      return new FormEditorKit();
   }

   static {
      formFields = new ArrayList();
      formControls = new ArrayList();
      namedControls = new HashMap();
   }
}
