/*
 * Owns one loading dialog for each fragment and offers helpers to show or dismiss it, plus a pair
 * of slide animations for fragment transactions. The dialog is created in onCreate, so subclasses
 * must not call the show helpers before then. It is shown through the child fragment manager under
 * the tag "loadingDialog".
 */
package com.garvinex.gdyp.client.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.fragment.dialog.LoadingDialogFragment;

public class BaseFragment extends Fragment{
	protected LoadingDialogFragment loadingDialogFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialogFragment = LoadingDialogFragment.newInstance();
	}
	protected void showLoadingDialog(){
		// Showing is skipped while the dialog is already added, so repeated calls do not stack a
		// second copy.
		if(loadingDialogFragment!=null&&getActivity()!=null&&!loadingDialogFragment.isDetached()&&!loadingDialogFragment.isAdded()){
			loadingDialogFragment.show(getChildFragmentManager(),"loadingDialog");
		}
	}
	/**
	 * Commits with state loss allowed, so it does not throw if the activity state has already been
	 * saved.
	 */
	protected void showStateLossLoadingDialog(){
		if(getActivity()!=null){
            FragmentTransaction ft=getChildFragmentManager().beginTransaction();
            ft.add(loadingDialogFragment,"loadingDialog");
            ft.commitAllowingStateLoss();		}
	}
	protected void dismissLoadingDialog(){
		if(loadingDialogFragment!=null&&getActivity()!=null&&loadingDialogFragment.isAdded()){
			loadingDialogFragment.dismissAllowingStateLoss();
		}
	}
	protected void setFragmentAnimation(FragmentTransaction ft) {
		ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Uses the right-push pair, the mirror of setFragmentAnimation.
	 */
	protected void setFragmentAnimationOpposite(FragmentTransaction ft) {
		ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
	}
}
