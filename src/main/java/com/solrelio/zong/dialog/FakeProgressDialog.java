/*
 * Dialog whose content is a FakeProgressView created in getContentView; the overridden dismiss
 * stops that view before the normal dismiss closes the dialog.
 */
package com.solrelio.zong.dialog;

import android.app.Activity;
import android.view.View;

import com.solrelio.zong.view.FakeProgressView;

public class FakeProgressDialog extends BaseDialog {

    private FakeProgressView mFakeProgressView;

    public FakeProgressDialog(Activity context) {
        super(context);
    }

    @Override
    protected View getContentView() {
        mFakeProgressView = new FakeProgressView(mContext.getApplicationContext());
        return mFakeProgressView;
    }

    @Override
    public void dismiss() {
        mFakeProgressView.stop();
        super.dismiss();
    }
}
