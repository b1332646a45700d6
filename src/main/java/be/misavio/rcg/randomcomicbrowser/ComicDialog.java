/*
 * Declares a dialog fragment with no behaviour of its own.
 */
package be.misavio.rcg.randomcomicbrowser;

import android.app.DialogFragment;

public class ComicDialog extends DialogFragment {
}
