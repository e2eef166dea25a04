/*
 * Turns a click on whatever view it is set on into a call to the given debug settings fragment's
 * sendReport.
 */
package yo.host.ui.options;

import android.view.View;

class SendReportClickListener implements View.OnClickListener {

  final DebugSettingsActivity.MyFragment fragment;

  SendReportClickListener(DebugSettingsActivity.MyFragment fragment) {
    this.fragment = fragment;
  }

  public void onClick(View v) {
    fragment.sendReport();
  }
}
