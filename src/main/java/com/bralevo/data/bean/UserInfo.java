package com.bralevo.data.bean;

/**
 * The signed-in user's figures, as the backend answers them; empty until then.
 */
public class UserInfo {
    public String balance = "";
    public String exchange_balance = "";
    public int point;
    public int gold_convert_balance;
    public App app = new App();

    public static class App {
        public String hotcall = "";
    }
}
