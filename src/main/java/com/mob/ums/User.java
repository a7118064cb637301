/*
 * Holds one user's profile as typed property objects plus a map of extra fields, and converts it
 * to and from the loose HashMap form used for transport. parseFromMap reads a map in two passes. A
 * reflective pass sends each key to a matching writable property, to the nested customInfo map, or
 * to the custom-field map. A fixed pass then converts each known key by hand, including numeric
 * codes for enum-like values and date maps. Country, province and city cascade, so a lower level
 * is only read once its parent is set; tabulate reverses the conversion for output, and toString
 * and valueOf build on these two.
 */
package com.mob.ums;

import com.mob.jimu.biz.ReadOnlyProperty;
import com.mob.jimu.biz.ReadWriteProperty;
import com.mob.jimu.query.data.Bool;
import com.mob.jimu.query.data.DataType;
import com.mob.jimu.query.data.Text;
import com.mob.tools.proguard.PublicMemberKeeper;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ReflectHelper;
import com.mob.ums.datatype.Area;
import com.mob.ums.datatype.City;
import com.mob.ums.datatype.Constellation;
import com.mob.ums.datatype.Country;
import com.mob.ums.datatype.EnumType;
import com.mob.ums.datatype.Gender;
import com.mob.ums.datatype.Province;
import com.mob.ums.datatype.Zodiac;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * User表示一个用户信息。
 */
public class User implements PublicMemberKeeper, Hashon.TabulateAdapter {
    
    /************************ Basic Information of User ****************************************/
    
    //用户ID
    private final String[] userIdHolder = new String[1];
    /**
     * Read-only from outside: its value lives in userIdHolder, which only parseFromMap assigns.
     * The one-element array lets the anonymous subclass read a value that the enclosing instance
     * changes later. Because the declared type is ReadOnlyProperty, getDefaultFields skips this
     * field.
     */
    public final ReadOnlyProperty<String> id = new ReadOnlyProperty<String>("userId", String.class) {
        protected String getUserId() {
            return userIdHolder[0];
        }
        
        @Override
        protected Object onGet() {
            return getUserId();
        }
    };
    
    // 用户昵称
    public final ReadWriteProperty<String> nickname = new ReadWriteProperty<String>("nickname", String.class);
    
    // 用户头像ID
    public final ReadWriteProperty<String> avatarId = new ReadWriteProperty<String>("avatarId", String.class);
    
    // 用户头像
    public final ReadWriteProperty<String[]> avatar = new ReadWriteProperty<String[]>("avatar", String[].class);
    
    // 电话
    public final ReadWriteProperty<String> phone = new ReadWriteProperty<String>("phone", String.class);
    
    // 用户性别
    public final ReadWriteProperty<Gender> gender = new ReadWriteProperty<Gender>("gender", Gender.class);
    
    // 生日
    public final ReadWriteProperty<Date> birthday = new ReadWriteProperty<Date>("birthday", Date.class);
    
    // 年龄
    public final ReadWriteProperty<Integer> age = new ReadWriteProperty<Integer>("age", Integer.class);
    
    // 星座
    public final ReadWriteProperty<Constellation> constellation = new ReadWriteProperty<Constellation>(
                    "constellation", Constellation.class);
    
    // 生肖
    public final ReadWriteProperty<Zodiac> zodiac = new ReadWriteProperty<Zodiac>("zodiac", Zodiac.class);
    
    // 国家，
    public final ReadWriteProperty<com.mob.ums.datatype.Country> country = new ReadWriteProperty<Country>(
                    "country", Country.class);
    
    // 省份，
    public final ReadWriteProperty<Province> province = new ReadWriteProperty<Province>("province", Province.class);
    
    // 城市，
    public final ReadWriteProperty<City> city = new ReadWriteProperty<City>("city", City.class);
    
    // 个性签名，
    public final ReadWriteProperty<String> signature = new ReadWriteProperty<String>("signature", String.class);
    
    // 邮件，
    public final ReadWriteProperty<String> email = new ReadWriteProperty<String>("email", String.class);
    
    // 地址，
    public final ReadWriteProperty<String> address = new ReadWriteProperty<String>("addr", String.class);
    
    // 邮编，
    public final ReadWriteProperty<Long> zipCode = new ReadWriteProperty<Long>("zipCode", Long.class);
    
    // 简历，
    public final ReadWriteProperty<String> resume = new ReadWriteProperty<String>("resume", String.class);
    
    // 关注数，
    public final ReadWriteProperty<Integer> followings = new ReadWriteProperty<Integer>("concernsNum", Integer.class);
    
    // 粉丝数，
    public final ReadWriteProperty<Integer> fans = new ReadWriteProperty<Integer>("followerNum", Integer.class);
    
    // 互相关注数，
    public final ReadWriteProperty<Integer> rFriends = new ReadWriteProperty<Integer>("eachFollowNum", Integer.class);
    
    // 好友数，
    public final ReadWriteProperty<Integer> friends = new ReadWriteProperty<Integer>("friendNum", Integer.class);
    
    // 定义最后一次登录
    private final long[] lastLoginHolder = new long[1];
    /**
     * Stores milliseconds in lastLoginHolder, which only parseFromMap writes. Until then the
     * holder is 0, so reading gives the epoch instant. Like id, it is not picked up by
     * getDefaultFields.
     */
    public final ReadOnlyProperty<Date> lastLogin = new ReadOnlyProperty<Date>("loginAt", Date.class) {
        protected Date getLastLogin() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // The Calendar round trip only turns the stored millisecond count into a Date.
            calendar.setTimeInMillis(lastLoginHolder[0]);
            return calendar.getTime();
        }
        
        @Override
        protected Object onGet() {
            return getLastLogin();
        }
    };
    
    /************************ Custom Information of User ****************************************/
    private HashMap<String, DataType<?>> customFields;
    
    /**
     * Custom fields start empty; keys are the raw map keys and values are jimu DataType wrappers
     * made by putCustomValue or given to setCustomField.
     */
    public User() {
        customFields = new HashMap<String, DataType<?>>();
    }
    
    /**
     * Keys absent from the map leave the matching property untouched, so calling this again on an
     * existing user merges rather than resets. Values set in the first pass may be overwritten by
     * the explicit conversions in the second.
     */
    public void parseFromMap(HashMap<String, Object> userMap) {
        //解析自定义字段
        
        try {
        	//解析默认字段
            HashMap<String, ReadWriteProperty<?>> defaultFields = getDefaultFields();
            // First pass. Any Throwable here, for example a customInfo value that is not a
            // HashMap, ends the loop and skips the remaining keys of this pass.
            for (String k : userMap.keySet()){
            	//如果解析到的是默认字段，则放入默认字段列表中
                if(defaultFields.containsKey(k)) {
                    ReadWriteProperty<?> prop = defaultFields.get(k);
                    Object val = userMap.get(k);
                    // For avatarId this is the only place its key is read; every other writable
                    // property is set again from the same key in the second pass.
                    prop.cast(val);
                }
                //如果map中含有customInfo，则解析CustomInfo中的内容
                else if ("customInfo".equals(k)) {
                    HashMap<String, Object> customMap = (HashMap<String, Object>) userMap.get("customInfo");
                    if (customMap != null) {
                        for (String key : customMap.keySet()) {
                            putCustomValue(key, customMap.get(key));
                        }
                    }
                }
                //解释普通字段
                else {
                    // Keys matching no writable property land here, including userId and loginAt,
                    // since id and lastLogin are ReadOnlyProperty fields; they are kept as custom
                    // fields when putCustomValue accepts their type. A DataType value is unwrapped
                    // first so putCustomValue can re-wrap it by its Java type.
                    if (userMap.get(k) instanceof DataType<?>) {
                        DataType<?> data = (DataType<?>) userMap.get(k);
                        putCustomValue(k, data.value());
                        
                    } else {
                        putCustomValue(k, userMap.get(k));
                    }
                }
            }
        } catch (Throwable t) {
        	// The failure is only printed; the second pass below still runs.
        	t.printStackTrace();
        }
        //用户ID
        if (userMap.containsKey(id.getName())) {
            // String.valueOf turns a numeric id into its text, and a present but null value into
            // the text "null".
            userIdHolder[0] = String.valueOf(userMap.get(id.getName()));
        }
        
        // 昵称
        if (userMap.containsKey(nickname.getName())) {
            // Expects a String or null: the cast sits outside any try, so another type escapes as
            // ClassCastException and stops parsing. Phone, signature, email, address and resume
            // follow the same rule.
            nickname.set((String) userMap.get(nickname.getName()));
        }
        
        // 头像
        if (userMap.containsKey(avatar.getName())) {
            String[] sourceArray = null;
            // A decoded array arriving as an ArrayList is copied into a String[]; an empty list
            // leaves the current avatar unchanged. Any other value is cast directly to String[].
            if (userMap.get(avatar.getName()) instanceof ArrayList<?>) {
                ArrayList<String> avatars = (ArrayList<String>) userMap.get(avatar.getName());
                if (avatars != null && avatars.size() > 0) {
                    sourceArray = avatars.toArray(new String[avatars.size()]);
                }
                
            } else {
                sourceArray = (String[]) userMap.get(avatar.getName());
                
            }
            if (sourceArray != null) {
                avatar.set(sourceArray);
            }
        }
        
        // 电话号码
        if (userMap.containsKey(phone.getName())) {
            phone.set((String) userMap.get(phone.getName()));
        }
        
        // 性别
        if (userMap.containsKey(gender.getName())) {
            try {
                Object obj = userMap.get(gender.getName());
                if (obj instanceof Gender) {
                    gender.set((Gender) obj);
                } else {
                    // Non-enum values are read as a numeric code through their text, so 2, 2L and
                    // "2" all give code 2. An unparseable value is swallowed and the previous
                    // gender kept; constellation and zodiac work the same way.
                    int sourceID = Integer.parseInt(String.valueOf(obj));
                    gender.set(Gender.valueOf(sourceID));
                }
            } catch (Throwable t) {
            }
        }
        
        // 生日
        if (userMap.containsKey(birthday.getName())) {
            try {
                Object obj = userMap.get(birthday.getName());
                if (obj instanceof Date) {
                    birthday.set((Date) obj);
                } else {
                    // A non-Date value must be a map whose val is text in the yyyy-MM-dd pattern.
                    // parse stops after the date part, so the longer date-time text written by
                    // tabulate also reads back, with its time dropped.
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) obj;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String dateString = String.valueOf(hashMap.get("val"));
                    birthday.set(sdf.parse(dateString));
                }
                
            } catch (Throwable t) {
            }
        }
        
        // 年龄
        if (userMap.containsKey(age.getName())) {
            try {
                // Accepts any value whose text is an integer, so "25" and 25 both give 25, while
                // 25.0 fails parseInt and the old age stays.
                int ageValue = Integer.parseInt(String.valueOf(userMap.get(age.getName())));
                age.set(ageValue);
            } catch (Throwable t) {
            }
        }
        
        // 星座
        if (userMap.containsKey(constellation.getName())) {
            try {
                Object obj = userMap.get(constellation.getName());
                if (obj instanceof Constellation) {
                    constellation.set((Constellation) obj);
                } else {
                    int sourceID = Integer.parseInt(String.valueOf(obj));
                    constellation.set(Constellation.valueOf(sourceID));
                }
            } catch (Throwable t) {
            }
        }
        
        // 生肖
        if (userMap.containsKey(zodiac.getName())) {
            
            try {
                Object obj = userMap.get(zodiac.getName());
                if (obj instanceof Zodiac) {
                    zodiac.set((Zodiac) obj);
                } else {
                    int sourceID = Integer.parseInt(String.valueOf(obj));
                    zodiac.set(Zodiac.valueOf(sourceID));
                }
            } catch (Throwable t) {
            }
        }
        
        // 国家
        
        if (userMap.containsKey(country.getName())) {
            // The previous country is captured before the update so that a change can clear the
            // dependent province and city.
            Country oldValue = (Country) country.get();
            try {
                
                Object obj = userMap.get(country.getName());
                if (obj instanceof Country) {
                    country.set((Country) obj);
                } else {
                    int sourceID = Integer.parseInt(String.valueOf(obj));
                    country.set(Area.valueOf(sourceID));
                }
                
            } catch (Throwable t) {
            }
            // Only when there was an earlier country and it differs are province and city nulled.
            // On a fresh user oldValue is null, so nothing is cleared, and a failed parse leaves
            // the country unchanged.
            if (oldValue != null && !oldValue.equals(country.get())) {
                // 如果新设的国家和原来的国家不同，重置省份和城市
                province.set((Province) null);
                city.set((City) null);
                
            }
        }
        
        // 只有设置了国家才解析省份和城市；这里也实现了国家的级联
        if (!country.isNull()) {
            // 省份
            if (userMap.containsKey(province.getName())) {
                // Runs only when a country is set, otherwise the province key is ignored. A
                // numeric code is looked up through the current country's codeOf.
                Province oldValue = (Province) province.get();
                try {
                    Object obj = userMap.get(province.getName());
                    if (obj instanceof Province) {
                        province.set((Province) obj);
                    } else {
                        int sourceID = Integer.parseInt(String.valueOf(obj));
                        province.set(((Country) country.get()).codeOf(sourceID));
                    }
                } catch (Throwable t) {
                }
                // Same cascade one level down: a changed province clears the city.
                if (oldValue != null && !oldValue.equals(province.get())) {
                    // 如果新设的省份和原来的省份不同，重置城市
                    city.set((City) null);
                }
            }
            
            // City codes are looked up under the current province; with no province the city key
            // is dropped. For example, a map holding only country and city sets the country alone.
            if (!this.province.isNull()) {
                // 没有设置省，舍弃城市
                if (userMap.containsKey(city.getName())) {
                    try {
                        Object obj = userMap.get(city.getName());
                        if (obj instanceof City) {
                            city.set((City) obj);
                        } else {
                            int sourceID = Integer.parseInt(String.valueOf(obj));
                            city.set(((Province) province.get()).codeOf(sourceID));
                        }
                    } catch (Throwable t) {
                    }
                }
            }
        }
        
        // 个性签名
        if (userMap.containsKey(signature.getName())) {
            signature.set((String) userMap.get(signature.getName()));
        }
        
        // email
        if (userMap.containsKey(email.getName())) {
            email.set((String) userMap.get(email.getName()));
        }
        
        // 地址
        if (userMap.containsKey(address.getName())) {
            address.set((String) userMap.get(address.getName()));
        }
        
        // 邮编
        if (userMap.containsKey(zipCode.getName())) {
            try {
                // Read through Long.parseLong, so text such as "012345" becomes 12345L and any
                // leading zeros are lost.
                Long value = Long.parseLong(String.valueOf(userMap.get(zipCode.getName())));
                zipCode.set(value);
            } catch (Throwable t) {
            }
        }
        
        // 简历
        if (userMap.containsKey(resume.getName())) {
            resume.set((String) userMap.get(resume.getName()));
        }
        
        // 关注数
        if (userMap.containsKey(followings.getName())) {
            try {
                // The four counters share this pattern: the value's text must parse as an int,
                // otherwise the counter keeps its previous value.
                int value = Integer.parseInt(String.valueOf(userMap.get(followings.getName())));
                followings.set(value);
            } catch (Throwable t) {
            }
        }
        
        // 粉丝数
        if (userMap.containsKey(fans.getName())) {
            try {
                int value = Integer.parseInt(String.valueOf(userMap.get(fans.getName())));
                fans.set(value);
            } catch (Throwable t) {
            }
        }
        
        // 互相关注数
        if (userMap.containsKey(rFriends.getName())) {
            try {
                int value = Integer.parseInt(String.valueOf(userMap.get(rFriends.getName())));
                rFriends.set(value);
            } catch (Throwable t) {
            }
        }
        
        // 好友数
        if (userMap.containsKey(friends.getName())) {
            try {
                int value = Integer.parseInt(String.valueOf(userMap.get(friends.getName())));
                friends.set(value);
            } catch (Throwable t) {
            }
        }
        
        // 最后登录时间
        if (userMap.containsKey(lastLogin.getName())) {
            try {
                Object obj = userMap.get(lastLogin.getName());
                // The Calendar only converts the given or parsed Date to epoch milliseconds for
                // lastLoginHolder.
                Calendar cal = Calendar.getInstance();
                cal.clear();
                if (obj instanceof Date) {
                    cal.setTime(((Date) obj));
                } else {
                    Date value = null;
                    // A non-Date value must be a map whose val is text in the yyyy-MM-dd HH:mm:ss
                    // pattern, read in the default time zone.
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) obj;
                    
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    value = sdf.parse(String.valueOf(hashMap.get("val")));
                    cal.setTime(value);
                }
                
                this.lastLoginHolder[0] = cal.getTimeInMillis();
                
            } catch (Throwable t) {
            }
        }
        
    }
    
    /** 设置自定义字段 */
    public void setCustomField(String key, DataType<?> value) {
        // Stores the value as given, replacing any earlier value under the key; a null value is
        // stored too, and tabulate then skips it.
        customFields.put(key, value);
    }
    
    private void putCustomValue(String key, Object source) {
        // Wraps plain Java values into jimu DataType forms by runtime type. Anything else,
        // including null, lists and maps not tagged as Date, is dropped silently, so such a key
        // never reaches customFields.
        if (source instanceof Boolean) {
            customFields.put(key, Bool.valueOf((Boolean) source));
        }
        
        else if (source instanceof Number) {
            customFields.put(key, com.mob.jimu.query.data.Number.valueOf((Number) source));
        }
        
        else if (source instanceof String) {
            customFields.put(key, Text.valueOf((String) source));
        }
        
        else if (source instanceof HashMap) {
            HashMap<String, Object> value = (HashMap<String, Object>) source;
            Object type = value.get("__type");
            Object val = value.get("val");
            // Only maps shaped like tabulate's date output, with __type "Date" and a date-time
            // val, are kept, stored as epoch milliseconds; a malformed or non-String val is
            // ignored.
            if ("Date".equals(type) && val != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    customFields.put(key, com.mob.jimu.query.data.Date.valueOf(sdf.parse((String) val).getTime()));
                    
                } catch (Throwable t) {
                }
            }
        }
        
    }
    
    /** 获取自定义字段 */
    public DataType<?> getCustomField(String key) {
        return customFields.get(key);
    }
    
    /** 获取所有自定义字段 */
    public HashMap<String, DataType<?>> getCustomFields() {
        // Returns the live map rather than a copy, so changes made by the caller show up in this
        // user and in tabulate.
        return this.customFields;
    }
    
    /** 根据反射获取该类中所有默认字段 */
    public HashMap<String, ReadWriteProperty<?>> getDefaultFields() throws Throwable {
        // Collects public fields whose declared type is exactly ReadWriteProperty, which leaves
        // out id and lastLogin. Keys are property names, not Java field names: address is keyed
        // "addr" and followings "concernsNum", and parseFromMap matches map keys against these.
        HashMap<String, ReadWriteProperty<?>> ret = new HashMap<String, ReadWriteProperty<?>>();
        for (Field f : User.class.getFields()) {
            if (ReadWriteProperty.class.equals(f.getType())) {
                f.setAccessible(true);
                ReadWriteProperty<?> wrp = (ReadWriteProperty<?>) f.get(this);
                ret.put(wrp.getName(), wrp);
            }
        }
        return ret;
    }
    
    /** 输出所有字段到String */
    @Override
    public String toString() {
        // Renders the tabulate map, so the text follows HashMap's toString with its unordered
        // keys.
        Object tab = tabulate();
        return tab.toString();
    }
    
    @Override
    public Object tabulate() {
        // Builds the transport form that parseFromMap reads back. Null properties are omitted,
        // enum types become code(), dates become maps tagged with __type "Date", and arrays become
        // ArrayLists. id and lastLogin appear only if they were stored as custom fields.
        HashMap<String, Object> ret = new HashMap<String, Object>();
        try {
            HashMap<String, ReadWriteProperty<?>> defaultProps = getDefaultFields();
            ReadWriteProperty<?>[] props = defaultProps.values().toArray(new ReadWriteProperty<?>[defaultProps.size()]);
            for (ReadWriteProperty<?> prop : props) {
                if (!prop.isNull()) {
                    if (EnumType.class.isAssignableFrom(prop.getType())) {
                        ret.put(prop.getName(), ((EnumType) prop.get()).code());
                    } else if (java.util.Date.class.equals(prop.getType())) {
                        // 转换日期类型,统一为"yyyy-MM-dd HH:mm:ss"
                        HashMap<String, Object> dateMap = new HashMap<String, Object>();
                        dateMap.put("__type", "Date");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Every Date property uses the full date-time pattern, including birthday,
                        // which parseFromMap reads with the date-only pattern and so loses its
                        // time part.
                        dateMap.put("val", simpleDateFormat.format((Date) prop.get()));
                        ret.put(prop.getName(), dateMap);
                    } else if (prop.getType().isArray()) {
                    	//取得数组的长度
                        int length = (Integer) ReflectHelper.getInstanceField(prop.get(), "length");
                        //构建一个Object新数组
                        Object[] valArr = new Object[length];
                        // Copying into Object[] lets a reference array become a list. An ArrayList
                        // is the form the avatar branch of parseFromMap accepts.
                        System.arraycopy(prop.get(), 0, valArr, 0, length);
                        ret.put(prop.getName(), new ArrayList<Object>(Arrays.asList(valArr)));
                    } else {
                        ret.put(prop.getName(), prop.get());
                    }
                    
                }
            }
            // Custom fields are written last, so a custom key equal to a property name replaces
            // that property's entry.
            HashMap<String, DataType<?>> customs = getCustomFields();
            for (String name : customs.keySet()) {
                DataType<?> custom = customs.get(name);
                if (custom != null) {
                	ret.put(name, custom.value());
                }                
            }
        } catch (Throwable t) {
        }
        // An exception anywhere above is swallowed, and the entries added so far are returned.
        return ret;
    }
    
    public static User valueOf(HashMap<String, Object> map) {
        User u = new User();
        // The user starts empty, so the country and province cascades in parseFromMap clear
        // nothing here.
        u.parseFromMap(map);
        return u;
    }
}
