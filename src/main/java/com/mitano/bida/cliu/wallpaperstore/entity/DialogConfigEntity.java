/*
 * Holds the title, message, button labels and button listener for the type 2 dialog built by
 * BaseActivity.showPrompt. Callers fill it with the setters, and showPrompt reads it through the
 * getters.
 */
package com.mitano.bida.cliu.wallpaperstore.entity;

import com.mitano.bida.cliu.wallpaperstore.view.BaseActivity;

public class DialogConfigEntity {
	/**
	 * The positive and negative labels become the dialog's two button captions, and each button's
	 * click calls the matching PromptListener method.
	 */
	private String cancelDialogTitle, canceDialogMessage, canceDialogPostiveButtonName, canceDialogNagativeButtonName;
	/**
	 * Must be set before a type 2 dialog is shown, since both button handlers call this listener
	 * directly.
	 */
	private BaseActivity.PromptListener canceDialogPromptListener;

	public String getCancelDialogTitle() {
		return cancelDialogTitle;
	}

	public void setCancelDialogTitle(String cancelDialogTitle) {
		this.cancelDialogTitle = cancelDialogTitle;
	}

	public void setCanceDialogMessage(String canceDialogMessage) {
		this.canceDialogMessage = canceDialogMessage;
	}

	public String getCanceDialogPostiveButtonName() {
		return canceDialogPostiveButtonName;
	}

	public void setCanceDialogPostiveButtonName(String canceDialogPostiveButtonName) {
		this.canceDialogPostiveButtonName = canceDialogPostiveButtonName;
	}

	public String getCanceDialogNagativeButtonName() {
		return canceDialogNagativeButtonName;
	}

	public void setCanceDialogNagativeButtonName(String canceDialogNagativeButtonName) {
		this.canceDialogNagativeButtonName = canceDialogNagativeButtonName;
	}

	public BaseActivity.PromptListener getCanceDialogPromptListener() {
		return canceDialogPromptListener;
	}

	public void setCanceDialogPromptListener(BaseActivity.PromptListener canceDialogPromptListener) {
		this.canceDialogPromptListener = canceDialogPromptListener;
	}
}
