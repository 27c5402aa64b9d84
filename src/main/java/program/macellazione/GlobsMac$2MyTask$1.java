package program.macellazione;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import program.globs.Globs;
import program.globs.componenti.MyProgressPanel;

/**
 * Cancel-button listener for GlobsMac$2MyTask: it removes itself, asks for confirmation and, on
 * "Si", sets the cancel flag and the task's result.
 */
class GlobsMac$2MyTask$1 implements ActionListener {
	final GlobsMac$2MyTask task;
	  private final MyProgressPanel progress;
	  private final Component context;
	 

	GlobsMac$2MyTask$1(GlobsMac$2MyTask task, MyProgressPanel progress, Component context) {
		this.task = task;
	    this.progress = progress;
	    this.context = context;
	}

	  @Override
	  public void actionPerformed(ActionEvent ae) {
        if (progress.isCancel())
          return;
        // rimuove Actionlistener
        progress.btn_annulla.removeActionListener(this);
        Object[] opt = {"    Si    ", "    No    "};
        // Index 0 is "Si"; "No" is the default.
        int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", 2, 0, null, opt, opt[1]);
        if (retmsg != 0)
          return;
        // setta progress.annulla
        progress.setCancel(true);
        task.ret = Globs.RET_CANCEL;
	  }
}
