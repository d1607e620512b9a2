package com.valtavo.lib.feature.faq

/** The FAQ list's adapter; only its click callback is used in this version. */
class QuestionListAdapter {
    interface OnItemClickListener {
        fun a()
    }
}
