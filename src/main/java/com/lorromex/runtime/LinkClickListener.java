/*
 * Uses hyperlink events to track which link the pointer is over and acts on activated links. http
 * addresses are opened externally, and label:id links toggle the button model of element id. As a
 * mouse listener it remembers the link under a press. If the release comes at another point over
 * that same link, it replays the event as a click to the component's other mouse listeners.
 */
package com.lorromex.runtime;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

class LinkClickListener extends MouseAdapter implements HyperlinkListener {
    Element hoveredElement;
    Element pressedElement;
    Point pressPoint;

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
       if(event.getEventType() == HyperlinkEvent.EventType.ENTERED) {
          this.hoveredElement = event.getSourceElement();
       } else if(event.getEventType() == HyperlinkEvent.EventType.EXITED) {
          // Hover is cleared only when leaving the recorded link, so a late exit from an earlier
          // link keeps a newer hover.
          if(this.hoveredElement == event.getSourceElement()) {
             this.hoveredElement = null;
          }
       } else if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          String url = event.getDescription();
          // For label:agree the parts are label and agree; a description with a second colon gives
          // three parts and is ignored.
          String[] parts = url.split(":");
          if(url.startsWith("http")) {
             try {
                UrlOpener.open(event.getDescription());
             } catch (Exception ex) {
                AppLogger.error("Failed to launch url: " + event.getDescription());
             }
          } else if(parts[0].equals("label") && parts.length == 2) {
             String id = parts[1];
             FormUtils.toggleModel(id, (HTMLDocument)event.getSourceElement().getDocument());
          }
       }

    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
       this.pressedElement = this.hoveredElement;
       this.pressPoint = event.getPoint();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
       // A release with no press seen by this listener is ignored.
       if(this.pressPoint == null) {
          return;
       }

       // a drag that starts and ends on the same link is forwarded as a click
       if(!event.getPoint().equals(this.pressPoint) && this.hoveredElement != null && this.hoveredElement == this.pressedElement) {
          for(MouseListener listener : event.getComponent().getMouseListeners()) {
             if(!(listener instanceof LinkClickListener)) {
                listener.mouseClicked(event);
             }
          }
       }

       // Reset after every release so the next press starts clean.
       this.pressedElement = null;
       this.pressPoint = null;
    }
}
