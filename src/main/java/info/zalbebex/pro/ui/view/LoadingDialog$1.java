package info.zalbebex.pro.ui.view;

class LoadingDialog$1 implements Runnable {

   LoadingDialog dialog;

   @Override
   public void run() {
      try {
         // Failures are printed, not rethrown. dialog must be set before this runs.
         this.dialog.dismiss();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
