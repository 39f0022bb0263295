/*
 * Builds a non-modal dialog that shows an HTML message above a Cancel button. The button, the
 * Escape key and the window's close control each get a listener that is handed this dialog. cancel
 * disposes the dialog and then runs the callback given at construction.
 */
package com.lorromex.runtime;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

public class InitializingDialog extends JDialog {
	private JPanel contentPane;
	private JButton buttonOK;
	private JButton buttonCancel;
	private JTextPane htmlPane;
	private Runnable m_onCancel;

	public InitializingDialog(final String html, final Dimension htmlPaneSize, final Runnable onCancel) {
		// The components must exist before the content pane, default button and listeners below
		// can use them.
		initComponents();
		setContentPane(contentPane);
		setModal(false);
		getRootPane().setDefaultButton(buttonOK);
		this.m_onCancel =  onCancel;
		buttonCancel.addActionListener(new InitializingDialogListener(this));

		// closing the window is handled by the window listener
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseListener(this));

		// ESCAPE is handled by the registered keyboard action
		contentPane.registerKeyboardAction(new InitializingDialogEscapeListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// The size is fixed before setupHtmlPane loads the text.
		htmlPane.setPreferredSize(htmlPaneSize);
		htmlPane.setMaximumSize(htmlPaneSize);
		// This also adds link handling and makes the pane read-only and unfocusable.
		FormUtils.setupHtmlPane(htmlPane, html, new Font("Arial", Font.PLAIN, 12));
	}

	public JTextPane getHtmlPane() {
		return htmlPane;
	}

	public JButton getCancelButton() {
		return this.buttonCancel;
	}

	/**
	 * The dialog is disposed before the callback runs, and the callback must not be null.
	 */
	final void cancel() {
		this.dispose();
		this.m_onCancel.run();
	}

	/**
	 * Builds the dialog's component tree.
	 */
	private void initComponents() {
		contentPane = new JPanel();
		// Two rows in one column: row 0 gets the HTML pane's panel and row 1 the button bar, with
		// a 10 pixel margin all round.
		contentPane.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1));
		final JPanel panel1 = new JPanel();
		// The button bar holds a spacer in column 0 and the Cancel button's panel in column 1.
		panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
		panel1.setOpaque(false);
		contentPane.add(panel1, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 1, null, null, null, 0, false));
		final Spacer spacer1 = new Spacer();
		panel1.add(spacer1, new GridConstraints(0, 0, 1, 1, 0, 1, 4, 1, null, null, null, 0, false));
		final JPanel panel2 = new JPanel();
		panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
		panel2.setOpaque(false);
		panel1.add(panel2, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null, 0, false));
		buttonCancel = new JButton();
		buttonCancel.setOpaque(false);
		buttonCancel.setText("Cancel");
		panel2.add(buttonCancel, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null, 0, false));
		final JPanel panel3 = new JPanel();
		panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
		panel3.setOpaque(false);
		contentPane.add(panel3, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, false));
		htmlPane = new JTextPane();
		htmlPane.setContentType("text/html");
		htmlPane.setOpaque(false);
		panel3.add(htmlPane, new GridConstraints(0, 0, 1, 1, 0, 3, 4, 4, null, null, null, 0, false));
	}
}
