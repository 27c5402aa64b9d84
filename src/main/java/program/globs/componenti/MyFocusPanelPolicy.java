/*
 * Focus traversal policy driven by a caller-supplied list, which is kept rather than copied, so
 * setFirstComponent and removeComponent change the caller's list and later traversal. Next and
 * previous skip entries that fail Globs.checkvisible or are disabled or unfocusable, and they wrap
 * around the ends once.
 */
package program.globs.componenti;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.List;

import program.globs.Globs;

public class MyFocusPanelPolicy extends FocusTraversalPolicy {
	List<Component> order;

	public MyFocusPanelPolicy(List<Component> order) {
		this.order = order;
	}

	public Component getComponentAfter(Container focusCycleRoot,Component aComponent) {
		if (order != null && order.size() != 0) {
			// A component missing from the list gives indexOf -1, so the search starts at 0.
			// Example with [a,b,c], current b and c disabled: index 2 fails, index 3 wraps to 0,
			// and a is returned. If the second pass also fails, index 0 is returned anyway.
			int idx = (order.indexOf(aComponent) + 1);
			boolean lock = false;
			for (;;) {
				if (idx < order.size()) {
					if (Globs.checkvisible(order.get(idx)) && order.get(idx).isEnabled() && order.get(idx).isFocusable())
						break;
					idx++;
				} else {
					idx = 0;
					if (!lock) {
						lock = true;
						continue; // tenta di ricominciare dall'inizio ancora una volta
					} else
						break;
				}
			}
			return order.get(idx);
		} else
			return null;
	}

	public Component getComponentBefore(Container focusCycleRoot,Component aComponent) {
		if (order == null || order.size() == 0)
			return null;
		// Mirror of getComponentAfter: a missing component gives -2, which wraps straight to the
		// last index, and when nothing qualifies the last element is returned.
		int idx = (order.indexOf(aComponent) - 1);
		boolean lock = false;
		for (;;) {
			if (idx >= 0) {
				if (Globs.checkvisible(order.get(idx)) && order.get(idx).isEnabled() && order.get(idx).isFocusable())
					break;
				idx--;
			} else {
				idx = order.size() - 1;
				if (!lock) {
					lock = true;
					continue; // tenta di ricominciare dalla fine ancora una volta
				} else
					break;
			}
		}
		return order.get(idx);
	}

	public Component getDefaultComponent(Container focusCycleRoot) {
		if (order == null || order.size() == 0)
			return null;
		return order.get(0);
	}

	public Component getLastComponent(Container focusCycleRoot) {
		if (order == null || order.size() == 0)
			return null;
		return order.get(order.size() - 1);
	}

	public Component getFirstComponent(Container focusCycleRoot) {
		if (order == null || order.size() == 0)
			return null;
		return order.get(0);
	}

	public void setFirstComponent(Component comp) {
		if (order == null)
			return;
		if (order.remove(comp))
			order.add(0, comp);
	}

	public Component getCurrFocusComponent() {
		if (order == null || order.size() == 0)
			return null;
		Component compfocus = null;
		// Keeps scanning after a match, so if several entries report focus the last one wins; the
		// result is null when none does.
		for (int x = 0; x < order.size(); x++) {
			if (order.get(x).isFocusOwner())
				compfocus = order.get(x);
		}
		return compfocus;
	}

	public void removeComponent(Component comp) {
		if (order == null || order.size() == 0)
			return;
		if (comp == null)
			return;
		order.remove(comp);
	}

}
