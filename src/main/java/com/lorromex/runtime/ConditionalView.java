/*
 * Stands in for a div whose if condition evaluated false. It takes no space, paints nothing,
 * returns no shape for any position and offset 0 for any point, so the hidden content drops out of
 * layout.
 */
package com.lorromex.runtime;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

class ConditionalView extends View {
   final ElementViewFactory factory;

   ConditionalView(ElementViewFactory factory, Element element) {
      super(element);
      this.factory = factory;
   }

   @Override
   public float getPreferredSpan(int axis) {
      return 0;
   }

   @Override
   public void paint(Graphics g, Shape allocation) {
   }

   @Override
   public Shape modelToView(int pos, Shape a, Position.Bias b) {
      return null;
   }

   @Override
   public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
      return 0;
   }
}
