/*
 * Carries an integer event code plus an optional typed payload, along with spare slots for three
 * longs, three strings and two objects, so one class can describe many kinds of event. An event is
 * made either by the short constructors, which set only the code and payload, or by filling a
 * Builder and calling build(), which copies every builder field into a new event. After
 * construction it exposes only getters and has no setters.
 */
package com.jalvadex.zhichat.util;

public class BusEvent<T> {

    /**
     * Values for eventCode; an event whose Builder never binds a code gets 0, which matches
     * neither constant.
     */
    public static final int EVENT_BIND_PAY_BANK = 1;
    public static final int EVENT_RECHARGE_SUCCESS = 2;

    /**
     * Slots left unset keep Java defaults: 0 for the longs and null for the strings and objects.
     */
    private long arg1;
    private long arg2;
    private long arg3;
    private String str1;
    private String str2;
    private String str3;
    private Object obj1;
    private Object obj2;


    private int eventCode;
    private T data;

    public BusEvent(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public BusEvent(int eventCode, String type, T t) {
        this.eventCode = eventCode;
        this.data = t;
    }

    /**
     * Leaves data null and every slot at its default.
     */
    public BusEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    /**
     * Copies the builder's values as they are now, so binding new values on the builder afterwards
     * does not alter this event.
     */
    public BusEvent(Builder<T> builder) {
        this.arg1 = builder.arg1;
        this.arg2 = builder.arg2;
        this.arg3 = builder.arg3;
        this.str1 = builder.str1;
        this.str2 = builder.str2;
        this.str3 = builder.str3;
        this.eventCode = builder.eventCode;
        this.data = builder.data;
        this.obj1 = builder.obj1;
        this.obj2 = builder.obj2;
    }


    public long getArg1() {
        return arg1;
    }

    public long getArg2() {
        return arg2;
    }

    public long getArg3() {
        return arg3;
    }

    public String getStr1() {
        return str1;
    }

    public String getStr2() {
        return str2;
    }

    public String getStr3() {
        return str3;
    }

    public Object getObj1() {
        return obj1;
    }

    public Object getObj2() {
        return obj2;
    }

    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }


    /**
     * Each bind method stores one value and returns the same builder so calls chain, e.g.
     * bindEventCode(EVENT_RECHARGE_SUCCESS).bindArg1(50).build() gives code 2 with arg1 50;
     * binding a slot twice keeps the last value.
     */
    public static class Builder<T> {
        private long arg1;
        private long arg2;
        private long arg3;
        private String str1;
        private String str2;
        private String str3;
        private Object obj1;
        private Object obj2;

        private int eventCode;
        private T data;

        public BusEvent build() {
            return new BusEvent<>(this);
        }

        public Builder bindEventCode(int code) {
            eventCode = code;
            return this;
        }

        public Builder bindData(T t) {
            data = t;
            return this;
        }

        public Builder bindArg1(long arg) {
            arg1 = arg;
            return this;
        }

        public Builder bindArg2(long arg) {
            arg2 = arg;
            return this;
        }

        public Builder bindArg3(long arg) {
            arg3 = arg;
            return this;
        }

        public Builder bindStr1(String str) {
            str1 = str;
            return this;
        }

        public Builder bindStr2(String str) {
            str2 = str;
            return this;
        }

        public Builder bindStr3(String str) {
            str3 = str;
            return this;
        }

        public Builder bindObj1(Object obj) {
            obj1 = obj;
            return this;
        }

        public Builder bindObj2(Object obj) {
            obj2 = obj;
            return this;
        }


    }
}
