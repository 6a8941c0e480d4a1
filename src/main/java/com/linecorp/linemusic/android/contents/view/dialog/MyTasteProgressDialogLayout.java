/*
 * Inflates a vertical progress dialog body with a progress bar, a main message, a sub message and
 * a try-next text, and exposes each as a public field for the caller to update. Only the try-next
 * text gets content here.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;

public class MyTasteProgressDialogLayout extends LinearLayout {
    public TextView mMessage;
    public ProgressBar mProgressBar;
    public TextView mSubMessage;
    public TextView mTryNext;
    
    public MyTasteProgressDialogLayout(Context context) {
        super(context);
        inflateView(context);
    }
    
    private void inflateView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        View dialogLayout = inflater.inflate(R.layout.v3_dialog_my_taste_progress_layout, this,
                true);
        mProgressBar = (ProgressBar) dialogLayout.findViewById(R.id.progressbar);
        mMessage = (TextView) dialogLayout.findViewById(R.id.message_text);
        mSubMessage = (TextView) dialogLayout.findViewById(R.id.sub_message_text);
        
        mTryNext = (TextView) dialogLayout.findViewById(R.id.try_next);
        String tryNextBtn = ResourceHelper.getString(R.string.button_create_weeklymix_next);
        // The string resource is wrapped by TextDecoratorHelper.getUnderline before it is set. Any
        // later setText on mTryNext replaces this underlined text.
        mTryNext.setText(TextDecoratorHelper.getUnderline(tryNextBtn));
    }
}
