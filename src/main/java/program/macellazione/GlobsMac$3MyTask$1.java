package program.macellazione;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import program.globs.Globs;
import program.globs.componenti.MyProgressPanel;

/**
 * chiede conferma all'annullamento e segnala l'annullamento al task
 */
class MyTask3CancelListener implements ActionListener {
    /**
     * Cancel listener used by MyTask3. On confirmation it writes straight to task.ret.
     */
    final MyTask3 task;
    private final MyProgressPanel progress;
    private final Component context;
    
    MyTask3CancelListener(MyTask3 task, MyProgressPanel progress, Component context){
        this.task = task;
        this.progress = progress;
        this.context = context;
    }
       
    @Override
    public void actionPerformed(ActionEvent e) {
        // Clicks after cancellation is already set are ignored.
        if (progress.isCancel()) {
            return;
        }
        // Removed before the dialog opens, so each registration asks at most once.
        progress.btn_annulla.removeActionListener(this);
        Object[] opt = {"    Si    ", "    No    "};
        int retmsg = Globs.optbox(context, 
                                   "Attenzione", 
                                    "Confermi l'annullamento dell'operazione?",
                                    JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null,
                                    opt, opt[1]);
        if (retmsg != JOptionPane.YES_OPTION) {
            return;
        }
        // Sets both the panel flag, which the worker polls, and the task's result code.
        progress.setCancel(true);
        task.ret = Globs.RET_CANCEL;
    }

}
