/*
 * Serializable holder for the data of the init reply (BaseResponse<Init>). Most settings are kept
 * as strings, using the option codes noted beside each field. cache_time is a long, and the two
 * auth flags are ints.
 */
package com.dorvafen.mfsdk.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class Init implements Serializable{
    public ArrayList<String> servers;//服务器地址
    public String verify_mode;//Google登录方式，one表示用登录返回的id_token校验client_id
                              //two表示用对户授权返回的code换取用户信息
    public String verify_version;//苹果内购验证方式选项，one表示直接给google，two表示给google之前先过服务器，three表示给苹果
    public String app_logo;//app的logo链接
    public String game_name;//游戏名字
    public String app_id;//游戏ID
    public String min_level;//支持的最低级别sdk版本号
    public String facebook_page;//跳转到facebook的界面
    public String login_portal;//主界面的登录门户选择，one表示快速登录，two普通登录
    public String customer;//客服相关
    public String user_center;//用户中心
    public String cs_ctrl;//问题库
    public String assess_ctrl;//首次评价后超出N分钟链接（可为空）
    public String gamehub_show;//是否显示gamehub入口
    public long cache_time;//缓存时间
    public String facebook_soical_login;//facebook分享登录标识
    public String sandbox_version;//使用sandbox版本号，当cache_time大于start_time，为空为实时版本
    /**
     * Start at 0 and keep that value when nothing sets them.
     */
    public int facebook_auth = 0;
    public int google_auth = 0;
    public Notice notice;
}
