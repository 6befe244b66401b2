/*
 * Holds a role report that Gson fills from JSON; the type, server, money, creation time, power and
 * profession id fields are numbers and the rest are strings.
 */
package my.alvinex.moyu.version;

import com.google.gson.Gson;

/**
 * 游戏传来的角色上报数据，JSON 键即字段名
 */
public class RoleExtendData {
    public int dataType;
    public int serverId;
    public String serverName;
    public String roleName;
    public String roleLevel;
    public String roleId;
    public int moneyNum;
    public long roleCreateTime;
    public String guildId;
    public String guildName;
    public String guildLevel;
    public String guildLeader;
    public long power;
    public int professionId;
    public String profession;
    public String gender;
    public String professionRoleName;
    public String vip;

    /**
     * Missing keys leave numbers at 0 and strings null. A value that can't convert to a numeric
     * field's type makes Gson throw JsonSyntaxException.
     */
    public static RoleExtendData parse(String json) {
        return new Gson().fromJson(json, RoleExtendData.class);
    }
}
