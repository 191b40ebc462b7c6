package com.android.dazhihui.common.bean;

import java.io.Serializable;

/**
 * Base of the Gson reply models (NoticeBean): a model that can be handed on in an Intent or Bundle.
 */
public class BaseBean implements Serializable {
}
