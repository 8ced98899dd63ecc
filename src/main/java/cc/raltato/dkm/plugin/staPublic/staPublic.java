/*
 * Five public static timestamps, in whole seconds, for the steps of the statistics funnel;
 * AKStatistics writes each one just before it forwards that step.
 */
package cc.raltato.dkm.plugin.staPublic;

/**
 * 统计漏斗的时间戳（秒）：初始化、登录页、登录按钮、注册页、注册按钮，由 AKStatistics 在上报时记下
 */
public class staPublic {
	public static long initimte;
	public static long logintime;
	public static long loginBtntime;
	public static long regtime;
	public static long regBtntime;
}
