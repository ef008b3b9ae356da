package com.android.base.controller;

/**
 * The logic half of a page, returned by {@link BaseController#getPresenter()}.
 */
public class BasePresenter {
}
