// Stand-in for TedBottomPicker: entry point that builds the stand-in picker sheet.
package gun0912.tedbottompicker;

import androidx.fragment.app.FragmentActivity;

public class TedBottomPicker extends TedBottomSheetDialogFragment {
    public static Builder with(FragmentActivity activity) {
        return new Builder(activity);
    }

    public static class Builder extends BaseBuilder {
        Builder(FragmentActivity activity) {
            super(activity);
        }
    }
}
