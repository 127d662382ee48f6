/*
 * Drives MessageModel.getInstance() against the SERVER for one logged-in user. The steps run in an
 * order where each depends on the last: unread totals and per-group counts, marking one message
 * and then a whole group read, the risk status, emptying a group, and binding and unbinding a push
 * registration id. Each call takes an observer from the Got family, and the test waits on its
 * await before asserting.
 */
package com.zenvito.servicecentre.model;

import com.zenvito.okhttp.responseBean.MsgCenterBaseResponseBean;
import com.zenvito.okhttp.responseBean.MsgCenterGroupUnreadBean;
import com.zenvito.okhttp.responseBean.MsgCenterLCXMSBean;
import com.zenvito.okhttp.responseBean.MsgCenterListVO;
import com.zenvito.okhttp.responseBean.MsgCenterRegisterJPushBean;
import com.zenvito.okhttp.responseBean.MsgCenterUnReadNumBean;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MessageModelTest extends Backend {

    /** Keeps the parsed reply; subclasses name the bean. */
    abstract static class Got<T> extends SimpleObserver<T> {
        /**
         * This stays null until onParse stores the parsed reply, and await treats null as no reply
         * yet.
         */
        T got;

        @Override
        public void onParse(T t) {
            got = t;
        }

        T await() {
            Backend.await(() -> got != null);
            return got;
        }
    }

    static class Unread extends Got<MsgCenterUnReadNumBean> {
    }

    static class Groups extends Got<MsgCenterGroupUnreadBean> {
    }

    static class Messages extends Got<MsgCenterLCXMSBean> {
    }

    static class Done extends Got<MsgCenterRegisterJPushBean> {
    }

    static class Base extends Got<MsgCenterBaseResponseBean> {
    }

    /**
     * Lists one group's messages and maps each id to its userRead value. In these checks 1 means
     * unread and 2 means read.
     */
    private static Map<Integer, Integer> readStates(MessageModel model, String group) {
        Messages messages = new Messages();
        model.queryMsgs(group, "", messages);
        Map<Integer, Integer> states = new HashMap<>();
        for (MsgCenterListVO vo : messages.await().content) {
            states.put(vo.id, vo.userRead);
        }
        return states;
    }

    @Test
    public void eachCallReadsCountsMarksOrClearsTheUsersMessages() throws Exception {
        loggedIn("M10000002");
        MessageModel model = MessageModel.getInstance();
        Unread unread = new Unread();
        model.checkCountUnread(unread);
        // The unread total is 3 here. It must drop to 0 once SETTLEMENT has been read and
        // RISK_CONTROL emptied further down.
        assertEquals("3", unread.await().content);

        Groups groups = new Groups();
        model.countGroupUnread(groups);
        Map<String, String> perGroup = new HashMap<>();
        for (MsgCenterGroupUnreadBean.MsgGroupUnread g : groups.await().content) {
            perGroup.put(g.msgGroup, g.num);
        }
        // The counts come back as strings keyed by msgGroup, so the checks compare text.
        assertEquals("2", perGroup.get("SETTLEMENT"));
        assertEquals("0", perGroup.get("MERCHANT"));
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(groups.got);    // as an Intent extra is

        assertEquals(Integer.valueOf(1), readStates(model, "SETTLEMENT").get(11));
        Groups readOne = new Groups();
        // Marking id 11 alone must change only that row: 11 goes from 1 to 2 while 12 stays at 1.
        model.readMCCenter("11", readOne);
        readOne.await();
        Map<Integer, Integer> afterOne = readStates(model, "SETTLEMENT");
        assertEquals(Integer.valueOf(2), afterOne.get(11));
        assertEquals(Integer.valueOf(1), afterOne.get(12));
        Groups readGroup = new Groups();
        // Reading the whole group marks the rest of SETTLEMENT, so 12 now reads 2 as well.
        model.readMsgData("SETTLEMENT", readGroup);
        readGroup.await();
        assertEquals(Integer.valueOf(2), readStates(model, "SETTLEMENT").get(12));

        Unread risk = new Unread();
        // The risk status reply arrives in the unread-count bean and is checked through its isSend
        // field.
        model.queryRiskSatus(risk);
        assertEquals("1", risk.await().isSend);
        Done cleared = new Done();
        model.emptyMsgs("RISK_CONTROL", cleared);
        assertEquals("0000", cleared.await().code);
        Unread none = new Unread();
        model.checkCountUnread(none);
        assertEquals("0", none.await().content);

        // The registration id is stored in AppContext and read back from it. register therefore
        // sends whatever AppContext holds.
        AppContext.setJpushRegistionId(AppContext.appContext, "push-0002");
        Done registered = new Done();
        model.register(AppContext.getJpushRegistionId(), registered);
        registered.await();
        assertEquals("push-0002", SERVER.pushId("M10000002"));
        Base unbound = new Base();
        // Unbinding must remove the id the SERVER keeps for this user, which is what assertNull
        // checks.
        model.unBindMsgCenterJpush("LFT", unbound);
        unbound.await();
        assertNull(SERVER.pushId("M10000002"));
    }
}
