/*
 * Declares the view and presenter interfaces for the meeting menu screen. The presenter is bound
 * to this View type through BasePresenter, and it carries meeting actions such as muting, video,
 * roles, kicking and exiting. The view exposes display updates such as mic state, meeting id,
 * member count and menu visibility.
 */
package com.obsavel.meetmenu.presentation.contract;

import android.content.Context;

import com.obsavel.meetmenu.base.BasePresenter;
import com.obsavel.meetmenu.base.BaseView;

public interface MeetingMenuContract {

    interface View extends BaseView{

        Context getContext();

        void setMicState(boolean audioOn);

        void showMeetingId(String meetingId);

        void revertLockToggle();

        void dismissDialog();

        /**
         * Takes the count as an already formatted String, so any number formatting falls to the
         * caller.
         */
        void showMemberCount(String count);

        void showMenu();

        void closeMenu();

        void hideMenu();
    }
    interface Presenter extends BasePresenter<View> {

        void onExitRequested();

        void lockMeeting(boolean isLocked);

        void exitMeeting(boolean isRequestNetwork);

        void openVideo(boolean isRequestNetwork);

        void createAudioRoom();

        void muteSpeaker();

        void unmuteSpeaker();

        void closeVideo(boolean isRequestNetwork);

        void changeClientAudioConnection(boolean enabled);

        void onMenuShown();

        void changeVideoState(String userId, boolean enabled);

        void changeRole(String userId, int role);

        void kickMember(String userId);
    }

}
