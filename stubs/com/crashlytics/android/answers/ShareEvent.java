// Stands in for com.crashlytics.android.answers.ShareEvent (Answers 1.x, not served).
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {
}
