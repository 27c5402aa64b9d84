/*
 * Installs a GridBagLayout on the given container and adds components through one reused
 * GridBagConstraints, whose fields addComp overwrites on every call.
 */
package program.globs.componenti;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

public class MyGridBagLayout {
	private Container container = null;
	private GridBagLayout gbl = new GridBagLayout();
	private GridBagConstraints gbc = new GridBagConstraints();

	public MyGridBagLayout(Container container) {
		this.container = container;
		if (this.gbl != null)
			this.container.setLayout(gbl);
	}

	public GridBagLayout getLayout() {
		return this.gbl;
	}

	public GridBagConstraints getConstraints() {
		return this.gbc;
	}

	public void addComp(JComponent comp, int gridx, int gridy, int gridwidth, int gridheight, int ipadx, int ipady, double weightx, double weighty, Insets insets, int fill, int anchor) {
		// Null insets default to one pixel per side.
		if (insets == null)
			insets = new Insets(1, 1, 1, 1);

		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.ipadx = ipadx;
		gbc.ipady = ipady;
		gbc.insets = insets;
		gbc.fill = fill;
		gbc.anchor = anchor;

		// Reusing gbc works because GridBagLayout stores a copy of the constraints when a
		// component is added. With a null container or component the fields are still overwritten
		// but nothing is added.
		if (container != null && comp != null)
			container.add(comp, gbc);
	}

}
