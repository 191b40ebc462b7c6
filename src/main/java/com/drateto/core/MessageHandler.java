/*
 * Every method is an empty callback that takes one message string, or a String array for the
 * onBatch methods. An instance therefore ignores all events until a subclass overrides the hooks
 * it needs, and any hook can be invoked on the base class without effect.
 */
package com.drateto.core;

/**
 * Extend this class and override only the relevant hooks; every hook left alone stays a no-op.
 */
public class MessageHandler {
    /**
     * The twenty-six onEvent hooks, A to Z, share one signature and do nothing by default.
     */
    public void onEventA(String message) {
    }

    public void onEventB(String message) {
    }

    public void onEventC(String message) {
    }

    public void onEventD(String message) {
    }

    public void onEventE(String message) {
    }

    public void onEventF(String message) {
    }

    public void onEventG(String message) {
    }

    public void onEventH(String message) {
    }

    public void onEventI(String message) {
    }

    public void onEventJ(String message) {
    }

    public void onEventK(String message) {
    }

    public void onEventL(String message) {
    }

    public void onEventM(String message) {
    }

    public void onEventN(String message) {
    }

    public void onEventO(String message) {
    }

    public void onEventP(String message) {
    }

    public void onEventQ(String message) {
    }

    public void onEventR(String message) {
    }

    public void onEventS(String message) {
    }

    public void onEventT(String message) {
    }

    public void onEventU(String message) {
    }

    public void onEventV(String message) {
    }

    public void onEventW(String message) {
    }

    public void onEventX(String message) {
    }

    public void onEventY(String message) {
    }

    public void onEventZ(String message) {
    }

    /**
     * Topic hooks run from A to Z. Only letters A to E also have a batch hook, and only A to G
     * have a status hook.
     */
    public void onTopicA(String message) {
    }

    /**
     * Batch hooks receive several messages at once as an array; one exists for each letter from A
     * to E.
     */
    public void onBatchA(String[] messages) {
    }

    /**
     * Status hooks exist only for letters A to G and take a single message like the topic hooks.
     */
    public void onStatusA(String message) {
    }

    public void onTopicB(String message) {
    }

    public void onBatchB(String[] messages) {
    }

    public void onStatusB(String message) {
    }

    public void onTopicC(String message) {
    }

    public void onBatchC(String[] messages) {
    }

    public void onStatusC(String message) {
    }

    public void onTopicD(String message) {
    }

    public void onBatchD(String[] messages) {
    }

    public void onStatusD(String message) {
    }

    public void onTopicE(String message) {
    }

    public void onBatchE(String[] messages) {
    }

    public void onStatusE(String message) {
    }

    public void onTopicF(String message) {
    }

    public void onStatusF(String message) {
    }

    public void onTopicG(String message) {
    }

    public void onStatusG(String message) {
    }

    public void onTopicH(String message) {
    }

    public void onTopicI(String message) {
    }

    public void onTopicJ(String message) {
    }

    public void onTopicK(String message) {
    }

    public void onTopicL(String message) {
    }

    public void onTopicM(String message) {
    }

    public void onTopicN(String message) {
    }

    public void onTopicO(String message) {
    }

    public void onTopicP(String message) {
    }

    public void onTopicQ(String message) {
    }

    public void onTopicR(String message) {
    }

    public void onTopicS(String message) {
    }

    public void onTopicT(String message) {
    }

    public void onTopicU(String message) {
    }

    public void onTopicV(String message) {
    }

    public void onTopicW(String message) {
    }

    public void onTopicX(String message) {
    }

    public void onTopicY(String message) {
    }

    public void onTopicZ(String message) {
    }
}
