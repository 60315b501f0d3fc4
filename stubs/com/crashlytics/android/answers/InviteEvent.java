// Stands in for com.crashlytics.android.answers.InviteEvent (Answers 1.x, not served).
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent<InviteEvent> {
}
