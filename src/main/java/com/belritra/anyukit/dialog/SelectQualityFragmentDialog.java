/*
 * Builds its view from the shared dialog_confirm layout, hides the message and confirm button, and
 * fills the option list with one row per type and quality. A row click reports the quality and
 * type to the listener and dismisses; cancel only dismisses. The check box reports only being
 * turned on, and the host turns it off again through closeSwitchButton.
 */
package com.belritra.anyukit.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belritra.anyukit.R;

/**
 * The default download quality: General, HQ or HD, for audio or for video; and the vocal remover
 * switch.
 */
public class SelectQualityFragmentDialog extends DialogFragment {
    private static final String[] QUALITIES = {"General", "HQ", "HD"};
    private OnQualityAndTypeListener mListener;
    private CheckBox mVocalRemover;

    public void setOnQualityAndTypeListener(OnQualityAndTypeListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.default_quality);
        view.findViewById(R.id.dialog_message).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_ok).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout options = view.findViewById(R.id.dialog_options);
        // Yields six rows in this order: General, HQ and HD for audio, then the same three for
        // video.
        for (String type : new String[]{"audio", "video"}) {
            for (String quality : QUALITIES) {
                options.addView(option(inflater, options, type, quality));
            }
        }
        mVocalRemover = view.findViewById(R.id.dialog_check);
        mVocalRemover.setText(R.string.vocal_remover);
        mVocalRemover.setVisibility(View.VISIBLE);
        // Unchecking is silent: only a click that leaves the box checked calls OnVocalRemove.
        mVocalRemover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVocalRemover.isChecked() && mListener != null) {
                    mListener.OnVocalRemove();
                }
            }
        });
        return view;
    }

    private View option(LayoutInflater inflater, ViewGroup parent, final String type, final String quality) {
        TextView option = (TextView) inflater.inflate(R.layout.item_dialog_option, parent, false);
        // The quality string is a format argument to audio_quality or video_quality, chosen by the
        // type.
        option.setText(getString("audio".equals(type) ? R.string.audio_quality : R.string.video_quality, quality));
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Arguments go quality first, then type, the reverse of the order option takes
                    // them in.
                    mListener.OnQualityAndType(quality, type);
                }
                dismiss();
            }
        });
        return option;
    }

    /**
     * Does nothing before onCreateView has run, since mVocalRemover is still null then.
     */
    public void closeSwitchButton() {
        if (mVocalRemover != null) {
            mVocalRemover.setChecked(false);
        }
    }

    public interface OnQualityAndTypeListener {
        void OnQualityAndType(String quality, String type);

        void OnVocalRemove();
    }
}
