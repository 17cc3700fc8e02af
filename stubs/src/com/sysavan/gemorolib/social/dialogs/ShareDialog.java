// Stand-in for the maker's social-share library, which can't be had: the dialog shows the message to
// post, and its button hands that message to the phone's share sheet. Posting to Facebook itself, a
// sign-in service, is not rebuilt; the Facebook message is only kept.
package com.sysavan.gemorolib.social.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sysavan.gemorolib.social.facebook.FacebookMessage;

public class ShareDialog extends AlertDialog {
	private String mMessageToPost = "";
	private FacebookMessage mFacebookMessage;

	public ShareDialog(final Context context) {
		super(context);
		setButton(BUTTON_POSITIVE, "Delen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, mMessageToPost);
				context.startActivity(Intent.createChooser(send, null));
			}
		});
	}

	public void setFacebookMessage(FacebookMessage facebookMessage) {
		mFacebookMessage = facebookMessage;
	}

	public void setMessageToPost(String message) {
		mMessageToPost = message;
		setMessage(message);
	}
}
