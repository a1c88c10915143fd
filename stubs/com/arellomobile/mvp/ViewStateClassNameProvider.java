// Stand-in for com.arellomobile.mvp.ViewStateClassNameProvider of Moxy 1.1-1.3 (not served; Moxy
// 1.4.6 dropped it). The checked-in <Presenter>$$ViewStateClassNameProvider classes extend it.
package com.arellomobile.mvp;

public abstract class ViewStateClassNameProvider {
	private final String viewStateClassName;

	public ViewStateClassNameProvider(String viewStateClassName) {
		this.viewStateClassName = viewStateClassName;
	}

	public String getViewStateClassName() {
		return viewStateClassName;
	}
}
