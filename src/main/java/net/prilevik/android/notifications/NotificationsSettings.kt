/*
 * Registers the app's notification channel groups and channels with the system on Android 8.0 and
 * later; on older versions it does nothing. The channels are built in four groups and each
 * channel's group id is set. The groups are then created before the channels that refer to them,
 * and a default channel with no group is added last. The German names are the labels users see in
 * system settings, while the ids are what notifications must name to land in a channel.
 */
package net.prilevik.android.notifications

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import net.prilevik.android.R

object NotificationsSettings {

    /**
     * Can run on each start, because creating a channel whose id already exists updates its name
     * but keeps user-set options such as importance.
     */
    fun setupNotificationSettings(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Setup notification channel groups
            val contentGroup = NotificationChannelGroup("ContentGroup", "Neue Beiträge")
            val contentChannels = listOf(
                NotificationChannel("NewAnswer", "Neue Antworten auf Deine Fragen", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel("NewComment", "Neue Kommentare zu Deinen Antworten", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel("NewForumPost", "Neue Antworten auf Deine Forenbeiträgen", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel("NewQuestionComment", "Neue Nachfragen auf Deine Fragen", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel("NewReactionOnQuestionComment", "Neue Reaktionen auf Deine Nachfragen", NotificationManager.IMPORTANCE_HIGH)
            )
            // Group ids are set before submission, since a channel's group can only be changed
            // before it is created or while it has none.
            contentChannels.forEach { it.group = contentGroup.id }

            val reactionGroup = NotificationChannelGroup("ReactionGroup", "Reaktionen auf Beiträge")
            val reactionChannels = listOf(
                NotificationChannel("NewAnswerAppreciation", "Danke auf Antwort erhalten", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel("NewAnswerSatisfaction", "Antwort wurde als hilfreich bewertet", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel("NewQuestionUpvote", "Daumen hoch auf Frage erhalten", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel("NewCommentUpvote", "Daumen hoch auf Kommentar erhalten", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel("NewMostHelpfulAnswer", "Deine Antwort wurde als hilfreichste ausgezeichnet", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel("AnswerVerifiedByExpert", "Antwort wurde von einem Experten bestätigt", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel("QuestionUnlockedPremoderation", "Frage wurde freigegeben", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel("QuestionEdited", "Frage wurde bearbeitet", NotificationManager.IMPORTANCE_DEFAULT)
            )
            // The 5 content channels use IMPORTANCE_HIGH; these 8 reaction channels use
            // IMPORTANCE_DEFAULT, which makes a sound but shows no heads-up popup.
            reactionChannels.forEach { it.group = reactionGroup.id }

            val personalGroup = NotificationChannelGroup("PersonalGroup", "Persönliches")
            val personalChannels = listOf(
                NotificationChannel("NewPersonalMessage", "Private Nachrichten", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel("NewCompliment", "Komplimente", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel("NewFriendshipRequest", "Freundschaftsanfragen", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel("PickMostHelpfulAnswerReminder", "Erinnerungen hilfreichste Antworten auszuzeichnen", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel("QuestionEditUpdated", "Bearbeitungsvorschlag zu Frage wurde angenommen oder abgelehnt", NotificationManager.IMPORTANCE_DEFAULT)
            )
            // This group mixes levels: the first three channels are HIGH, and the reminder and
            // edit-result channels are DEFAULT.
            personalChannels.forEach { it.group = personalGroup.id }

            val categoryGroup = NotificationChannelGroup("CategoryGroup", "Themenwelten")
            val categoryChannels = listOf(
                NotificationChannel("CategorySuggestionAccepted", "Themenwelt zu Frage hinzugefügt", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel("CategoryTagSuggestionAccepted", "Thema zu Themenwelt hinzugefügt", NotificationManager.IMPORTANCE_DEFAULT)
            )
            categoryChannels.forEach { it.group = categoryGroup.id }

            // Default channel
            val defaultChannel = NotificationChannel(activity.getString(R.string.default_channel), "Sonstiges", NotificationManager.IMPORTANCE_DEFAULT)

            val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Groups go in first because the system rejects a channel whose group id does not
            // exist yet.
            notificationManager.createNotificationChannelGroups(listOf(contentGroup, reactionGroup, categoryGroup, personalGroup))
            // In all, 20 grouped channels plus the default are registered, 21 in total.
            notificationManager.createNotificationChannels(contentChannels)
            notificationManager.createNotificationChannels(reactionChannels)
            notificationManager.createNotificationChannels(personalChannels)
            notificationManager.createNotificationChannels(categoryChannels)
            notificationManager.createNotificationChannel(defaultChannel)
        }
    }
}
