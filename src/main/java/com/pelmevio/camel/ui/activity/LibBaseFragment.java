/*
 * Lets pager pages put off their work until the user sees them, driven by the visible hint the
 * pager sets.
 */
package com.pelmevio.camel.ui.activity;

/**
 * Base of the pager fragments that load their data only when first shown: isVisible follows the
 * pager's visible hint, and lazyLoad is called each time the fragment becomes visible.
 */
public abstract class LibBaseFragment extends BaseFragment {

	/** Whether the pager shows this fragment now. */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The flag is set before lazyLoad runs, so lazyLoad can check isVisible. Hiding the page
		// only clears the flag and loads nothing.
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/**
	 * Loads the data. It is also called before the views exist, so it must check that itself.
	 */
	protected abstract void lazyLoad();
}
