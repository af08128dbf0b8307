/*
 * Turns the server's JSON response text into entity objects, lists and maps for the app's screens,
 * such as coupons, courses, organizations, teachers, comments, orders, favourites and tasks.
 * Nearly every parse method takes the whole response, reads its "data" member as text, parses that
 * again, and walks the nested arrays, copying fields one by one into setters or string-keyed maps.
 * Most methods catch the parse error and return null instead of a partial result, but
 * parseCouponItems lets it propagate and parseCityList returns its two-slot array anyway. The only
 * shared state is the lazily created singleton and the static CharacterParser, which getInstance
 * sets up and the pinyin sorting code relies on.
 */
package com.caldarex.goodstudents.json;

import android.util.Log;

import com.caldarex.goodstudents.entity.CommentList;
import com.caldarex.goodstudents.entity.CouponItem;
import com.caldarex.goodstudents.entity.GoodStudentsPersonal;
import com.caldarex.goodstudents.entity.HomeInfo;
import com.caldarex.goodstudents.entity.MessageItem;
import com.caldarex.goodstudents.entity.NearbyTeacher;
import com.caldarex.goodstudents.entity.OrganizationDetail;
import com.caldarex.goodstudents.entity.OrganizationList;
import com.caldarex.goodstudents.entity.TaskDetail;
import com.caldarex.goodstudents.entity.TaskPersonal;
import com.caldarex.goodstudents.entity.TeacherCommentsList;
import com.caldarex.goodstudents.entity.TeacherCourse;
import com.caldarex.goodstudents.entity.TeacherCourseList;
import com.caldarex.goodstudents.entity.TeacherIntroduction;
import com.caldarex.goodstudents.entity.TeacherPersonageDetail;
import com.caldarex.goodstudents.sort.util.CharacterParser;
import com.caldarex.goodstudents.sort.util.SortModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {

	/**
	 * The single shared instance, created on the first getInstance call. The class keeps no
	 * per-instance fields, so each parse call works only on its own local objects.
	 */
	private static JsonParse mJsonParse = null;

	/**
	 * Static and assigned only inside getInstance, when the singleton is first built. parseCollect
	 * (with isSort true) and filledData call getSelling on it. So getInstance must have run at
	 * least once before either is used, or these calls dereference null.
	 */
	private static CharacterParser characterParser;

	/**
	 * Lazily creates the singleton and the CharacterParser together on the first call. Later calls
	 * return the same instance without touching the parser again.
	 */
	public static JsonParse getInstance() {
		if (mJsonParse == null) {
			mJsonParse = new JsonParse();
			characterParser = CharacterParser.getInstance();
		}
		return mJsonParse;
	}

	/**
	 * 优惠券界面
	 * 
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	public List<CouponItem> parseCouponItems(String msg) throws Exception {
		// Has no try block, so any JSONException propagates to the caller. A missing key or a
		// wrong type in any coupon aborts the whole list; getString and getBoolean throw on an
		// absent key rather than returning a default.
		List<CouponItem> mList = new ArrayList<CouponItem>();
		JSONObject jsonObject = new JSONObject(msg);
		// The coupons sit at data.list. getString on a nested object returns its JSON text, which
		// is why it is parsed again here.
		String list = new JSONObject(jsonObject.getString("data"))
				.getString("list");
		JSONArray jsonArray = new JSONArray(list);
		for (int i = 0; i < jsonArray.length(); i++) {
			CouponItem couponItem = new CouponItem();
			JSONObject item = jsonArray.getJSONObject(i);
			// Only the first coupon starts selected. An empty array gives an empty list with
			// nothing selected.
			if (i == 0) {
				couponItem.setSelect(true);
			}
			couponItem.setChoose(item.getBoolean("isChoose"));
			couponItem.setCouponId(item.getString("couponId"));
			couponItem.setCreateTime(item.getString("createTime"));
			couponItem.setId(item.getString("id"));
			couponItem.setOrderId(item.getString("orderId"));
			// The cast truncates toward zero: a price of 12.8 becomes 12, and 0.5 becomes 0.
			couponItem.setPrice((int) item.getDouble("price"));
			couponItem.setUseSellerName(item.getString("useSellerName"));
			couponItem.setDateString(item.getString("dateString"));
			couponItem.setSellerId(item.getString("sellerId"));
			couponItem.setSellerType(item.getString("sellerType"));
			couponItem.setStatus(item.getString("status"));
			couponItem.setUseEndDate(item.getString("useEndDate"));
			couponItem.setUseOrderId(item.getString("useOrderId"));
			couponItem.setUserId(item.getString("userId"));
			couponItem.setUseStartDate(item.getString("useStartDate"));
			couponItem.setUseTime(item.getString("useTime"));
			couponItem.setName(item.getString("name"));

			mList.add(couponItem);
		}

		return mList;
	}

	/**
	 * 课时列表
	 */
	public List<Map<String, Object>> parseClassClassifyList(String con) {
		// Any Exception during parsing discards the partly filled list and returns null, so
		// callers see either every course or none.
		List<Map<String, Object>> list = null;
		try {
			list = new ArrayList<Map<String, Object>>();
			JSONObject object = new JSONObject(con);
			String data = object.getString("data");
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject item = jsonArray.getJSONObject(i);
				// Each course becomes a HashMap with mixed value types: most values are Strings,
				// while isGroupon and isReturnCoupon are Booleans. Readers must cast according to
				// the key.
				map.put("id", item.getString("id"));
				map.put("categoryID", item.getString("categoryID"));
				map.put("name", item.getString("name"));
				map.put("userId", item.getString("userId"));
				map.put("address", item.getString("address"));
				// Stored as the truncated integer in text form, so 99.5 becomes "99".
				map.put("price", String.valueOf((int) item.getDouble("price")));
				map.put("HTMLurl",
						"www.courses.example" + item.getString("HTMLurl"));
				map.put("image", item.getString("image"));
				map.put("issametime", item.getString("issametime"));
				map.put("teachTime", item.getString("teachTime"));
				map.put("couponPrice",
						String.valueOf((int) item.getDouble("couponPrice")));
				map.put("teachStartDate", item.getString("teachStartDate"));
				map.put("teachEndDate", item.getString("teachEndDate"));
				map.put("teachStartTime", item.getString("teachStartTime"));
				map.put("teachEndTime", item.getString("teachEndTime"));
				map.put("isGroupon", item.getBoolean("isGroupon"));
				map.put("isReturnCoupon", item.getBoolean("isReturnCoupon"));
				// A JSON null read through getString comes back as the text "null". In that case
				// the "groupPrice" key is never put, so readers must allow for its absence.
				String grouponEntity = item.getString("grouponEntity");
				if (grouponEntity == null || grouponEntity.equals("null")) {

				} else {
					JSONObject grouponEntityObject = new JSONObject(
							grouponEntity);
					map.put("groupPrice",
							String.valueOf((int) grouponEntityObject
									.getDouble("price")));
				}
				String teachdurationtime = item
						.getString("teachdurationtime");
				String location = item.getString("location");
				// The location has no length guard here: it must be an object with x, y and info.
				// Any other value throws and makes the whole method return null. The keys are
				// stored as uppercase "X" and "Y".
				JSONObject locationJsonObject = new JSONObject(location);
				map.put("X", locationJsonObject.getString("x"));
				map.put("Y", locationJsonObject.getString("y"));
				map.put("info", locationJsonObject.getString("info"));

				map.put("teachdurationtime", teachdurationtime);
				list.add(map);
			}
		} catch (Exception e) {
			list = null;
			return list;
		}
		return list;
	}

	/**
	 * 解析城市地址
	 */
	public Object[] parseCityList(String data) {
		// The two slots line up by index. Slot 0 holds, for each parent entry, the list of its
		// child maps. Slot 1 holds the parent labels. So ((List) mObject[0]).get(i) are the
		// children of ((List) mObject[1]).get(i).
		Object[] mObject = new Object[2];
		List<List<Map<String, String>>> mList = new ArrayList<List<Map<String, String>>>();
		List<String> list = new ArrayList<String>();
		try {
			JSONObject mJsonObject = new JSONObject(data);
			String string = mJsonObject.getString("data");
			JSONArray mArray = new JSONArray(string);
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject mObject2 = mArray.getJSONObject(i);
				// The label joins name and id with an underscore. A name "A" with id "7" gives
				// "A_7".
				String cityName = mObject2.getString("name") + "_"
						+ mObject2.getString("id");
				list.add(cityName);

				String childrenList = mObject2.getString("childrenList");
				JSONArray mArray2 = new JSONArray(childrenList);
				List<Map<String, String>> mList2 = new ArrayList<Map<String, String>>();
				for (int j = 0; j < mArray2.length(); j++) {
					JSONObject mObject3 = mArray2.getJSONObject(j);
					Map<String, String> mMap = new HashMap<String, String>();
					String name = mObject3.getString("name");
					mMap.put("name", name);
					String code = mObject3.getString("code");
					mMap.put("code", code);
					String pName = mObject3.getString("pName");
					mMap.put("pName", pName);
					String id = mObject3.getString("id");
					mMap.put("id", id);
					// Every child must carry a location object with x and y, because there is no
					// guard. Its coordinates are stored under uppercase "X" and "Y".
					String location = mObject3.getString("location");
					JSONObject locationJsonObject = new JSONObject(location);
					String X = locationJsonObject.getString("x");
					mMap.put("X", X);
					String Y = locationJsonObject.getString("y");
					mMap.put("Y", Y);
					mList2.add(mMap);
				}
				mList.add(mList2);

			}
			// Both slots are assigned only after every entry parsed. On a JSONException the catch
			// swallows it and the caller gets the array with both slots still null, never a null
			// array.
			mObject[0] = mList;
			mObject[1] = list;
		} catch (JSONException e) {

		}
		return mObject;

	}

	/**
	 * 解析机构课程详情
	 * 
	 * @param con
	 * @return
	 */
	public Map<String, Object> parseOrganizationCourseDetail(String con) {
		// Returns a flat map whose value types vary by key. Most are Strings, and the three flags
		// isGroupon, isReturnCoupon and isAdmit are Booleans. "introduction" holds a List of
		// id/image maps and "user" a Map. On any Exception the result is null.
		Map<String, Object> map = null;
		try {
			map = new HashMap<String, Object>();
			JSONObject item = new JSONObject(con);
			String data = item.getString("data");
			JSONObject item1 = new JSONObject(data);
			map.put("remark", item1.getString("remark"));
			map.put("contactNumber", item1.getString("contactNumber"));
			map.put("teachEndDate", item1.getString("teachEndDate"));
			map.put("courseId", item1.getString("courseId"));
			map.put("HTMLurl", item1.getString("HTMLurl"));
			map.put("unit", item1.getString("unit"));
			map.put("isGroupon", item1.getBoolean("isGroupon"));
			map.put("isReturnCoupon", item1.getBoolean("isReturnCoupon"));
			map.put("couponPrice",
					String.valueOf((int) item1.getDouble("couponPrice")));
			map.put("isAdmit", item1.getBoolean("isAdmit"));
			map.put("area", item1.getString("area"));
			map.put("price", String.valueOf((int) item1.getDouble("price")));
			map.put("address", item1.getString("address"));
			map.put("teachdurationtime",
					item1.getString("teachdurationtime"));
			map.put("name", item1.getString("name"));
			map.put("suit", item1.getString("suit"));
			map.put("teachStartDate", item1.getString("teachStartDate"));
			map.put("teachEndDate", item1.getString("teachEndDate"));
			map.put("coursenum", item1.getString("coursenum"));
			String grouponEntity = item1.getString("grouponEntity");
			// "groupPrice" is added only when grouponEntity is present and not the text "null".
			if (grouponEntity == null || grouponEntity.equals("null")) {

			} else {
				JSONObject grouponEntityObject = new JSONObject(grouponEntity);
				map.put("groupPrice",
						String.valueOf((int) grouponEntityObject
								.getDouble("price")));
			}
			String introduction = item1.getString("introduction");
			// The threshold skips short placeholders such as "null" (4 characters) or "{}" (2). In
			// that case the "introduction" key is absent from the map.
			if (introduction.length() > 10) {
				JSONObject imageJsonObject = new JSONObject(introduction);
				String image = imageJsonObject.getString("image");
				// Only an empty string skips the image array. Any other text must parse as a JSON
				// array, or the catch returns null for the whole detail.
				if (image.length() > 0) {
					JSONArray imageArray = new JSONArray(image);
					List<Map<String, String>> imageList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < imageArray.length(); i++) {
						JSONObject mImageJson = imageArray.getJSONObject(i);
						Map<String, String> imageMap = new HashMap<String, String>();
						imageMap.put("id", mImageJson.getString("id"));
						imageMap.put("image", mImageJson.getString("image"));
						imageList.add(imageMap);
					}
					map.put("introduction", imageList);
				}
			}
			// The user object is required. Its id, name, phone and photo go into a nested map
			// stored under "user".
			JSONObject userObject = new JSONObject(item1.getString("user"));
			Map<String, String> locationMap = new HashMap<String, String>();
			locationMap.put("id", userObject.getString("id"));
			locationMap.put("name", userObject.getString("name"));
			locationMap.put("phone", userObject.getString("phone"));
			locationMap.put("photo", userObject.getString("photo"));
			map.put("user", locationMap);
			// The location is required here with x, y and info, stored under uppercase "X" and "Y"
			// like in parseClassClassifyList.
			String location = item1.getString("location");
			JSONObject locationJsonObject = new JSONObject(location);
			map.put("X", locationJsonObject.getString("x"));
			map.put("Y", locationJsonObject.getString("y"));
			map.put("info", locationJsonObject.getString("info"));
		} catch (Exception e) {
			map = null;
			return map;
		}
		return map;
	}

	/**
	 * 解析主页信息
	 * 
	 * @param con
	 * @return
	 */
	public Object[] parseHomeInfoJson(String con) {
		// Result order is ads first, then categories: slot 0 is the ad list and slot 1 the
		// HomeInfo list. Any Exception is printed to standard output, and the method then returns
		// null.
		try {
			Object[] os = new Object[2];
			List<HomeInfo> groupList = new ArrayList<HomeInfo>();
			List<Map<String, String>> adList = new ArrayList<Map<String, String>>();
			JSONObject jsonObject = new JSONObject(con);
			String data = jsonObject.getString("data");
			JSONObject jsonObject1 = new JSONObject(data);
			String category = jsonObject1.getString("category");
			String ad = jsonObject1.getString("adList");
			// Category text of 20 characters or fewer, such as "[]" or "null", counts as no
			// categories and leaves slot 1 as an empty list.
			if (category.length() > 20) {
				JSONArray mArray = new JSONArray(category);
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject item = mArray.getJSONObject(i);
					HomeInfo groupHomeInfo = new HomeInfo();
					groupHomeInfo.setIcon(item.getString("icon"));
					groupHomeInfo.setId(item.getString("id"));
					groupHomeInfo.setParentId((item.getString("parentId")));
					groupHomeInfo.setName(item.getString("name"));
					groupHomeInfo.setSmall_icon(item.getString("small_icon"));
					groupHomeInfo.setSmall_active_icon(item
							.getString("small_active_icon"));
					String childList = item.getString("childList");
					// A group whose childList is 20 characters or shorter never gets
					// setChildCategory called. It keeps whatever HomeInfo holds by default. Child
					// entries carry only icon, id, parentId and name, not the small icon fields.
					if (childList.length() > 20) {
						List<HomeInfo> list = new ArrayList<HomeInfo>();
						JSONArray mArray2 = new JSONArray(childList);
						for (int j = 0; j < mArray2.length(); j++) {
							JSONObject childItem = mArray2.getJSONObject(j);
							HomeInfo childHomeInfo = new HomeInfo();
							childHomeInfo.setIcon(childItem.getString("icon"));
							childHomeInfo.setId(childItem.getString("id"));
							childHomeInfo.setParentId((childItem
									.getString("parentId")));
							childHomeInfo.setName(childItem.getString("name"));
							list.add(childHomeInfo);
						}
						groupHomeInfo.setChildCategory(list);
					}
					groupList.add(groupHomeInfo);
				}
			}

			// Ad text of 10 characters or fewer is treated as no ads. Each ad becomes a map with
			// title, url and imgUrl.
			if (ad.length() > 10) {
				JSONArray mArray = new JSONArray(ad);
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject item = mArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", item.getString("title"));
					map.put("url", item.getString("url"));
					map.put("imgUrl", item.getString("imgUrl"));
					adList.add(map);
				}
			}
			os[0] = adList;
			os[1] = groupList;
			return os;
		} catch (Exception e) {

			try {
				System.out.println(e);
			} catch (Exception e1) {

			}
		}

		return null;

	}

	/**
	 * 解析机构详情
	 * 
	 * @param con
	 * @return
	 */
	public OrganizationDetail parseOrganizationDetails(String con) {
		// Only location, category, comments and introduction are optional, each gated by a length
		// check. Every other field read here is required, and a missing one sends control to the
		// catch, which returns null.
		OrganizationDetail detail = null;
		try {
			detail = new OrganizationDetail();
			JSONObject item = new JSONObject(con);
			String data = item.getString("data");
			JSONObject item1 = new JSONObject(data);
			String location = item1.getString("location");
			// A location of 10 characters or fewer, such as "null", leaves the location map unset
			// on the detail.
			if (location.length() > 10) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject mJsonObject = new JSONObject(location);
				map.put("Y", mJsonObject.getString("y"));
				map.put("X", mJsonObject.getString("x"));
				map.put("info", mJsonObject.getString("info"));
				detail.setLocationMap(map);
			}
			// The required scalar fields are copied as text, except isAdmit, which is read as a
			// boolean.
			detail.setCollege(item1.getString("college"));
			detail.setCommentsCount(item1.getString("commentsCount"));
			detail.setCourseCount(item1.getString("courseCount"));
			detail.setName(item1.getString("name"));
			detail.setUserId(item1.getString("userId"));
			detail.setMile(item1.getString("mile"));
			detail.setStar(item1.getString("star"));
			detail.setAdmit(item1.getBoolean("isAdmit"));
			detail.setPhoto(item1.getString("photo"));
			String category = item1.getString("category");
			// Each category becomes a map. isReturnCoupon and isGroupon are read with getString,
			// so a JSON true is stored as the text "true". parseOrganizationLists instead stores
			// these as booleans.
			if (category.length() > 10) {
				List<Map<String, String>> categoryList = new ArrayList<Map<String, String>>();
				JSONArray jsonArray = new JSONArray(category);
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject categoryJsonObject = jsonArray.getJSONObject(i);
					map.put("lessonName", categoryJsonObject
							.getString("lessonName"));
					map.put("categoryId", categoryJsonObject
							.getString("categoryId"));
					map.put("isReturnCoupon", categoryJsonObject
							.getString("isReturnCoupon"));
					map.put("isGroupon", categoryJsonObject
							.getString("isGroupon"));
					categoryList.add(map);
				}
				detail.setCategoryList(categoryList);
			}
			detail.setPrice(item1.getString("price"));
			detail.setSkill(item1.getString("skill"));
			detail.setSubRoleName(item1.getString("subRoleName"));
			detail.setTeachYear(item1.getString("teachYear"));
			String comments = item1.getString("comments");
			// Comment text of 20 characters or fewer counts as no comments, and the comment list
			// then stays unset.
			if (comments.length() > 20) {
				List<TeacherCommentsList> commentLists = new ArrayList<TeacherCommentsList>();
				JSONArray commArray = new JSONArray(comments);
				for (int i = 0; i < commArray.length(); i++) {
					JSONObject commentJsonObject = commArray.getJSONObject(i);
					TeacherCommentsList mCommentList = new TeacherCommentsList();
					// Here the comment id comes from "id" and commentId from "commentsId".
					// parseCommentsLists puts "id" into commentId instead.
					mCommentList.setId(commentJsonObject.getString("id"));
					mCommentList.setCommentId(commentJsonObject
							.getString("commentsId"));
					mCommentList.setBody(commentJsonObject.getString("body"));
					// getInt coerces numeric values and truncates a fractional star such as 4.5 to
					// 4. Non-numeric text throws and aborts the whole detail.
					mCommentList.setStar(commentJsonObject.getInt("star"));
					mCommentList.setCommentTime(commentJsonObject
							.getString("sendTime"));
					mCommentList.setTotalPraise(commentJsonObject
							.getInt("totalPraise"));
					String user = commentJsonObject.getString("user");
					// The nested user map is filled only when the user text is longer than 10
					// characters. Otherwise the comment has no user map.
					if (user.length() > 10) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject userJsonObject = new JSONObject(user);
						map.put("photo", userJsonObject.getString("photo"));
						map.put("roleId", userJsonObject.getString("roleId"));
						map.put("name", userJsonObject.getString("name"));
						map.put("userId", userJsonObject.getString("userId"));
						mCommentList.setUserList(map);
					}
					commentLists.add(mCommentList);
				}
				detail.setCommentList(commentLists);
			}
			String introduction = item1.getString("introduction");
			if (introduction.length() > 10) {
				JSONObject imageJsonObject = new JSONObject(introduction);
				String image = imageJsonObject.getString("image");
				// The description is required whenever introduction passes its length check. It is
				// read before the image check, so it is set even when no images follow.
				String description = imageJsonObject.getString("description");
				detail.setDescription(description);
				if (image.length() > 0) {
					JSONArray imageArray = new JSONArray(image);
					List<Map<String, String>> imageList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < imageArray.length(); i++) {
						JSONObject mImageJson = imageArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", mImageJson.getString("id"));
						map.put("image", mImageJson.getString("image"));
						imageList.add(map);
					}
					detail.setIntroductionList(imageList);
				}
			}
		} catch (Exception e) {
			detail = null;
			return null;
		}
		return detail;
	}

	/**
	 * 解析机构列表
	 * 
	 * @param con
	 * @return
	 */
	public List<OrganizationList> parseOrganizationLists(String con) {
		// Returns null on any Exception. An empty "list" array yields an empty list.
		List<OrganizationList> list = null;
		try {
			list = new ArrayList<OrganizationList>();
			JSONObject object = new JSONObject(con);
			String data = object.getString("data");
			JSONObject jsonObject = new JSONObject(data);
			JSONArray mArray = new JSONArray(jsonObject.getString("list"));
			for (int i = 0; i < mArray.length(); i++) {
				OrganizationList mOrganizationList = new OrganizationList();
				JSONObject item = mArray.getJSONObject(i);
				mOrganizationList.setCourseCount(item.getString("courseCount"));
				mOrganizationList
						.setMechanismId(item.getString("mechanismId"));
				mOrganizationList.setMile(item.getString("mile"));
				mOrganizationList.setName(item.getString("name"));
				mOrganizationList.setPhoto(item.getString("photo"));
				mOrganizationList.setPrice(item.getString("price"));
				mOrganizationList.setGroup(item.getBoolean("isGroupon"));
				mOrganizationList.setReturnCoupon(item.getBoolean("isReturnCoupon"));
				String location = item.getString("location");
				Map<String, String> map = new HashMap<String, String>();
				// The location map is always attached, but it stays empty when the location text
				// is 10 characters or fewer. Coordinates use lowercase "x" and "y" here, unlike
				// parseOrganizationDetails.
				if (location.length() > 10) {
					JSONObject mJsonObject = new JSONObject(location);
					map.put("x", mJsonObject.getString("x"));
					map.put("y", mJsonObject.getString("y"));
					map.put("info", mJsonObject.getString("info"));
				}
				mOrganizationList.setLocationMap(map);
				list.add(mOrganizationList);
			}
		} catch (Exception e) {
			list = null;
			return null;
		}
		return list;
	}

	/**
	 * 周边老师
	 * 
	 * @param data
	 * @return
	 */
	public synchronized List<NearbyTeacher> parseNearbyTeacher(String data) {
		// synchronized locks the shared singleton. It serializes calls to this method only, since
		// no other method here locks. Only JSONException is caught; any other runtime exception
		// reaches the caller.
		List<NearbyTeacher> list = null;
		try {
			list = new ArrayList<NearbyTeacher>();
			JSONObject object = new JSONObject(data);
			String string = object.getString("data");
			JSONObject jJsonObject = new JSONObject(string);
			// The category array is read once. Its first element is then copied into every teacher
			// on each pass of the loop below.
			JSONArray mArray = new JSONArray(jJsonObject.getString("category"));
			JSONArray jsonArray = new JSONArray(jJsonObject
					.getString("userList"));

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				NearbyTeacher mTeacher = new NearbyTeacher();
				// isNull(0) is true for an empty array or a null first element. In that case the
				// teachers get no classify fields.
				if (!mArray.isNull(0)) {
					JSONObject jsonObject = mArray.getJSONObject(0);
					mTeacher.setClassID(jsonObject.getString("id"));
					mTeacher.setClassifyIcon(jsonObject.getString("icon"));
					mTeacher.setClassifyIsDelete(jsonObject
							.getString("isDelete"));
					mTeacher.setClassifyType(jsonObject.getString("name"));
					mTeacher.setClassifyPrentId(jsonObject
							.getString("parentId"));
				}
				mTeacher.setCollectCount(item.getString("collectCount"));
				mTeacher.setCommentCount(item.getString("commentCount"));
				String firstCourse = item.getString("firstCourse");
				// The first-course map, holding only "name", is attached only when that value is
				// longer than 10 characters.
				if (firstCourse.length() > 10) {
					JSONObject object2 = new JSONObject(firstCourse);
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", object2.getString("name"));
					mTeacher.setFirstCourseMap(map);
				}
				mTeacher.setSubRoleName(item.getString("subRoleName"));
				mTeacher.setIntroduction_image(item
						.getString("introduction_image"));
				mTeacher.setIntroduction_video(item
						.getString("introduction_video"));
				mTeacher.setMile(item.getString("mile"));
				mTeacher.setName(item.getString("name"));
				mTeacher.setPhone(item.getString("phone"));
				mTeacher.setPhoto(item.getString("photo"));
				mTeacher.setPrice(item.getString("price"));
				mTeacher.setRoleId(item.getString("roleId"));
				mTeacher.setShortName(item.getString("shortName"));
				mTeacher.setSkill(item.getString("skill"));
				mTeacher.setStar(item.getString("star"));
				mTeacher.setUserId(item.getString("userId"));
				String v = item.getString("v");
				List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
				// "v" has no guard and must be a JSON array of id/icon/name objects for every
				// teacher. The text "null" or an object here throws and returns null for the whole
				// list.
				JSONArray jsonArray2 = new JSONArray(v);
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject item2 = jsonArray2.getJSONObject(j);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", item2.getString("id"));
					map.put("icon", item2.getString("icon"));
					map.put("name", item2.getString("name"));
					list2.add(map);
				}
				String location = item.getString("location");
				// The location is required per teacher and stored with lowercase keys.
				JSONObject mObject = new JSONObject(location);
				Map<String, String> map = new HashMap<String, String>();
				map.put("y", mObject.getString("y"));
				map.put("info", mObject.getString("info"));
				map.put("x", mObject.getString("x"));
				mTeacher.setmLocation(map);
				mTeacher.setmList(list2);
				list.add(mTeacher);
			}
		} catch (JSONException e) {

			Log.d("ddd", "解析出错了" + e);
			return null;
		}

		return list;

	}

	/**
	 * byte[]转换为文件
	 * 
	 * @param content
	 * @param path
	 * @return
	 */
	public File getFileFromBytes(String content, String path) {
		// getBytes uses the platform default charset. The FileOutputStream creates the file at
		// path or truncates an existing one.
		byte[] b = content.getBytes();
		BufferedOutputStream stream = null;
		File file = null;
		try {
			// file is assigned before any writing. So the same File is returned whether or not the
			// write succeeded, and a failure is only printed.
			file = new File(path);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the BufferedOutputStream flushes its buffer and also closes the
			// FileOutputStream under it. Without this close, the written bytes could stay in
			// memory. If opening the file failed, stream is still null and nothing is closed.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return file;

	}

	/**
	 * 解析用户信息
	 * 
	 * @param data
	 * @return
	 */
	public TeacherPersonageDetail parseTeacherPersonageDetails(String data) {
		// Returns null on a JSONException. workExperience, sign, education and v are optional
		// lists, while location and introduction are required.
		TeacherPersonageDetail mTeacherDetail = null;
		try {
			mTeacherDetail = new TeacherPersonageDetail();
			JSONObject object = new JSONObject(data);
			// The data text is trimmed so surrounding whitespace does not reach the JSONObject
			// constructor.
			String res = object.getString("data").toString().trim();
			JSONObject jsonObject = new JSONObject(res);
			mTeacherDetail.setCollectCount(jsonObject
					.getString("collectCount"));
			mTeacherDetail.setBirthday(jsonObject.getString("birthday"));
			mTeacherDetail.setPhone(jsonObject.getString("phone"));
			mTeacherDetail.setMile(jsonObject.getString("mile"));
			mTeacherDetail.setSubRoleName(jsonObject.getString("subRoleName"));
			mTeacherDetail.setTeachCategory(jsonObject
					.getString("teachCategory"));
			mTeacherDetail.setSex(jsonObject.getString("sex"));
			mTeacherDetail.setVideoCount(jsonObject.getString("videoCount"));
			// The location is required and stored with lowercase "x" and "y".
			JSONObject mObject = new JSONObject(jsonObject
					.getString("location"));
			Map<String, String> map = new HashMap<String, String>();
			map.put("x", mObject.getString("x"));
			map.put("y", mObject.getString("y"));
			map.put("info", mObject.getString("info"));
			mTeacherDetail.setLocationMap(map);
			mTeacherDetail.setStar(jsonObject.getString("star"));
			mTeacherDetail.setCollege(jsonObject.getString("college"));
			mTeacherDetail.setCollect(jsonObject.getBoolean("isCollect"));
			mTeacherDetail.setPhoto(jsonObject.getString("photo"));
			mTeacherDetail.setPrice(jsonObject.getString("price"));
			mTeacherDetail.setSkill(jsonObject.getString("skill"));
			mTeacherDetail.setRoleId(jsonObject.getString("roleId"));
			String workEx = jsonObject.getString("workExperience");
			// A single JSONArray variable is reused for the workExperience, sign, education and v
			// sections; each section reassigns it before use.
			JSONArray mArray;
			// An empty workExperience string or a JSON null skips the list.
			if (!workEx.equals("") && !workEx.equals("null")) {
				mArray = new JSONArray(workEx);
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < mArray.length(); i++) {
					Map<String, String> map2 = new HashMap<String, String>();
					JSONObject itemWork = mArray.getJSONObject(i);
					map2.put("start", itemWork.getString("start"));
					map2.put("end", itemWork.getString("end"));
					map2.put("desc", itemWork.getString("desc"));
					list.add(map2);
				}
				mTeacherDetail.setWorkExperienceList(list);
			}
			String sign = jsonObject.getString("sign");
			// An empty array or a null first element fails the isNull(0) check, so no sign list is
			// set.
			if (sign != null && !sign.equals("") && !sign.equals("null")) {
				mArray = new JSONArray(sign);

				if (!mArray.isNull(0)) {
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					for (int i = 0; i < mArray.length(); i++) {
						Map<String, String> map2 = new HashMap<String, String>();
						JSONObject itemWork = mArray.getJSONObject(i);
						map2.put("id", itemWork.getString("id"));
						map2.put("icon", itemWork.getString("icon"));
						map2.put("name", itemWork.getString("name"));
						list.add(map2);
					}
					mTeacherDetail.setSignList(list);
				}
			}

			String education = jsonObject.getString("education");
			// Education entries share the start/end/desc shape of work experience, and are skipped
			// on "" or "null".
			if (!education.equals("") && !education.equals("null")) {
				mArray = new JSONArray(education);
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < mArray.length(); i++) {
					Map<String, String> map2 = new HashMap<String, String>();
					JSONObject itemWork = mArray.getJSONObject(i);
					map2.put("start", itemWork.getString("start"));
					map2.put("end", itemWork.getString("end"));
					map2.put("desc", itemWork.getString("desc"));
					list.add(map2);
				}
				mTeacherDetail.setEducationList(list);
			}
			String v = jsonObject.getString("v");
			// Text of 5 characters or fewer, such as "null" (4) or "[]" (2), is skipped. Longer
			// text must parse as an array.
			if (!v.equals("")&&v.length()>5) {
				mArray = new JSONArray(v);

				if (!mArray.isNull(0)) {
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject jObject = mArray.getJSONObject(i);
						Map<String, String> map2 = new HashMap<String, String>();
						map2.put("id", jObject.getString("id"));
						map2.put("icon", jObject.getString("icon"));
						map2.put("name", jObject.getString("name"));
						list.add(map2);
					}
					mTeacherDetail.setvList(list);
				}
			}
			mTeacherDetail.setMyStar(jsonObject.getBoolean("isStar"));
			mTeacherDetail.setCourseCount(jsonObject.getString("courseCount"));
			mTeacherDetail.setName(jsonObject.getString("name"));
			mTeacherDetail.setUserId(jsonObject.getString("userId"));
			mTeacherDetail.setTeachYear(jsonObject.getString("teachYear"));
			// The introduction is required here with an "image" array, a "video" object and a
			// "description". A missing or null one ends in the catch and a null result. The
			// organization parsers guard this member by length instead.
			String introduction = jsonObject.getString("introduction");
			JSONObject jsonObject2 = new JSONObject(introduction);
			JSONArray jsonArray = new JSONArray(jsonObject2.getString("image"));
			List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
			TeacherIntroduction mIntroduction = new TeacherIntroduction();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("id", itemObject.getString("id"));
				map2.put("image", itemObject.getString("image"));
				mList.add(map2);
			}

			mIntroduction.setImageList(mList);
			JSONObject item = new JSONObject(jsonObject2.getString("video"));
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("image", item.getString("image"));
			map2.put("url", item.getString("url"));
			// The video becomes a single map of image and url, passed to setVideoList.
			mIntroduction.setVideoList(map2);

			mIntroduction.setDescription(jsonObject2.getString("description"));
			mTeacherDetail.setIntroductionList(mIntroduction);

		} catch (JSONException e) {
			Log.d("ddd", "用户详情解析出错" + e);
			return null;
		}

		return mTeacherDetail;

	}

	/**
	 * 解析留言
	 */
	public List<TeacherCommentsList> parseCommentsLists(String data) {
		// Returns null on a JSONException. An empty "list" yields an empty list, and then allCount
		// and avgStar are not kept anywhere.
		List<TeacherCommentsList> list = null;
		try {
			list = new ArrayList<TeacherCommentsList>();
			JSONObject object = new JSONObject(data);
			String string = object.getString("data");

			// Logs the whole data text at debug level on every call.
			Log.d("ddd", string);
			JSONObject jsonObject = new JSONObject(string);
			String allCount = jsonObject.getString("allCount");
			String avgStar = jsonObject.getString("avgStar");
			JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
			for (int i = 0; i < jsonArray.length(); i++) {
				TeacherCommentsList mTeacher = new TeacherCommentsList();
				JSONObject item = jsonArray.getJSONObject(i);
				// Both totals are copied into every comment entry, so any element can supply them.
				mTeacher.setAllCommentCount(allCount);
				mTeacher.setAvgStar(avgStar);
				mTeacher.setBody(item.getString("body"));
				mTeacher.setCommentId(item.getString("id"));
				mTeacher.setCommentTime(item.getString("sendTime"));
				// commentUserId comes from "commentsId", while commentId takes the entry's own
				// "id".
				mTeacher.setCommentUserId(item.getString("commentsId"));
				mTeacher.setType(item.getString("type"));
				mTeacher.setStar(item.getInt("star"));
				mTeacher.setTotalPraise(item.getInt("totalPraise"));
				// Each comment must carry a user object with userId, name, photo and roleId.
				JSONObject jsonObject2 = new JSONObject(item.getString("user"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", jsonObject2.getString("userId"));
				map.put("name", jsonObject2.getString("name"));
				map.put("photo", jsonObject2.getString("photo"));
				map.put("roleId", jsonObject2.getString("roleId"));
				mTeacher.setUserList(map);
				list.add(mTeacher);
			}
		} catch (JSONException e) {
			list = null;
			return null;
		}

		return list;
	}

	/**
	 * 解析老师课程
	 */
	public List<TeacherCourse> parseTeacherCoursesList(String data) {
		// Here "data" is itself the array of courses, not an object with a "list" member.
		List<TeacherCourse> list = null;
		try {
			list = new ArrayList<TeacherCourse>();
			JSONObject object = new JSONObject(data);
			String string = object.getString("data");
			JSONArray jsonArray = new JSONArray(string);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				TeacherCourse mTeacher = new TeacherCourse();
				mTeacher.setAddress(item.getString("address"));
				mTeacher.setCourseId(item.getString("courseId"));
				mTeacher.setDescription(item.getString("description"));
				mTeacher.setCollect(item.getBoolean("isCollect"));
				// courseId and courseID are separate fields fed from the keys "courseId" and
				// "courseID". The case of the key decides which one is read.
				mTeacher.setCourseID(item.getString("courseID"));
				mTeacher.setExpired(item.getBoolean("isExpired"));
				mTeacher.setSignUp(item.getBoolean("isSignUp"));
				Map<String, String> map = new HashMap<String, String>();
				// Each course must carry a location object, stored with lowercase keys.
				JSONObject jsonObject = new JSONObject(item.getString("location"));
				map.put("y", jsonObject.getString("y"));
				map.put("x", jsonObject.getString("x"));
				map.put("info", jsonObject.getString("info"));
				mTeacher.setLocationList(map);
				mTeacher.setName(item.getString("name"));
				mTeacher.setPrice(item.getString("price"));
				mTeacher.setPurpose(item.getString("purpose"));
				mTeacher.setRemark(item.getString("remark"));
				mTeacher
						.setSignUpEndDate(item.getString("signUpEndDate"));
				mTeacher.setSignUpStartDate(item
						.getString("signUpStartDate"));
				mTeacher.setSuit(item.getString("suit"));
				mTeacher.setTeachEndDate(item.getString("teachEndDate"));
				mTeacher.setTeachEndTime(item.getString("teachEndTime"));
				mTeacher.setTeacherStartTime(item
						.getString("teachStartTime"));
				mTeacher.setTeachStartDate(item
						.getString("teachStartDate"));
				mTeacher.setTeachTime(item.getString("teachTime"));
				mTeacher.setUnit(item.getString("unit"));
				mTeacher.setUserId(item.getString("userId"));
				mTeacher.setCoursenum(item.getString("coursenum"));
				list.add(mTeacher);
			}
		} catch (JSONException e) {
			list = null;
			return null;
		}

		return list;

	}

	/**
	 * 报名的老师课程
	 * 
	 * @param data
	 * @return
	 */
	public List<TeacherCourse> parseBaoMingTeacherCoursesList(String data) {
		// Unlike parseTeacherCoursesList, the courses sit under data.list next to an allCount
		// total, and fewer fields are read.
		List<TeacherCourse> list = null;
		try {
			list = new ArrayList<TeacherCourse>();
			JSONObject object = new JSONObject(data);
			String string = object.getString("data");
			JSONObject jsonObject = new JSONObject(string);
			String allCount = jsonObject.getString("allCount");
			JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				TeacherCourse mTeacher = new TeacherCourse();
				mTeacher.setAddress(item.getString("address"));
				// The total count is copied into every course entry.
				mTeacher.setAllCount(allCount);
				mTeacher.setCourseId(item.getString("courseId"));
				// courseID is filled from the "number" key here, not from "courseID".
				mTeacher.setCourseID(item.getString("number"));
				mTeacher.setCoursenum(item.getString("coursenum"));
				mTeacher.setCollect(item.getBoolean("isCollect"));
				mTeacher.setUserId(item.getString("userId"));
				mTeacher.setSignUp(item.getBoolean("isSignUp"));
				mTeacher.setName(item.getString("name"));
				mTeacher.setPrice(item.getString("price"));
				mTeacher.setUnit(item.getString("unit"));
				list.add(mTeacher);
			}
		} catch (JSONException e) {
			list = null;
			return list;
		}

		return list;
	}

	/**
	 * 解析课程详情
	 * 
	 * @param data
	 * @return
	 */
	public TeacherCourse parseTeacherCoursesDetail(String data,
			boolean isComplete) {

		// Returns null on any Exception after printing it to standard output.
		try {

			JSONObject object = new JSONObject(data);
			String string = object.getString("data");
			JSONObject item = new JSONObject(string);
			TeacherCourse mTeacher = new TeacherCourse();
			mTeacher.setAddress(item.getString("address"));
			mTeacher.setCourseId(item.getString("courseId"));
			mTeacher.setDescription(item.getString("description"));
			// When isComplete is false, isExpired and isSignUp are neither required nor read, and
			// the entity keeps its defaults for them.
			if (isComplete) {
				mTeacher.setExpired(item.getBoolean("isExpired"));
				mTeacher.setSignUp(item.getBoolean("isSignUp"));
			}
			String signUpList = item.getString("SignUpList");
			// An empty string skips the sign-up list. An empty array or a null first element is
			// then filtered out by isNull(0). The key is "SignUpList" with a capital S.
			if (signUpList != null && !signUpList.equals("")) {
				JSONArray mArray = new JSONArray(signUpList);
				if (!mArray.isNull(0)) {
					List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject mObject = mArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("photo", mObject.getString("photo"));
						map.put("name", mObject.getString("name"));
						map.put("userId", mObject.getString("userId"));
						map.put("phone", mObject.getString("phone"));
						mList.add(map);
					}
					mTeacher.setParticipationList(mList);
				}
			}

			Map<String, String> map = new HashMap<String, String>();
			JSONObject jsonObject = new JSONObject(item.getString("location"));
			map.put("y", jsonObject.getString("y"));
			map.put("x", jsonObject.getString("x"));
			map.put("info", jsonObject.getString("info"));
			mTeacher.setLocationList(map);
			String user = item.getString("user");
			// The user map is attached only when the user text is longer than 15 characters, so
			// "null" or "{}" leave it unset.
			if (user.length() > 15) {
				Map<String, String> map2 = new HashMap<String, String>();
				JSONObject jsonObject2 = new JSONObject(user);
				map2.put("id", jsonObject2.getString("id"));
				map2.put("photo", jsonObject2.getString("photo"));
				map2.put("phone", jsonObject2.getString("phone"));
				map2.put("name", jsonObject2.getString("name"));
				mTeacher.setUserMap(map2);
			}
			mTeacher.setName(item.getString("name"));
			mTeacher.setPrice(item.getString("price"));
			mTeacher.setPurpose(item.getString("purpose"));
			mTeacher.setSameTime(item.getBoolean("isSameTime"));
			mTeacher.setRemark(item.getString("remark"));
			mTeacher.setSignUpEndDate(item.getString("signUpEndDate"));
			mTeacher.setTeachHome(item.getBoolean("isTeachHome"));
			mTeacher.setSignUpStartDate(item.getString("signUpStartDate"));
			mTeacher.setSuit(item.getString("suit"));
			mTeacher.setTeachEndDate(item.getString("teachEndDate"));
			mTeacher.setTotalHours(item.getString("totalHours"));
			// This reads "Number" with a capital N, which org.json treats as a different key from
			// "number".
			mTeacher.setNumber(item.getString("Number"));
			mTeacher.setCollect(item.getBoolean("isCollect"));
			mTeacher.setTeachEndTime(item.getString("teachEndTime"));
			mTeacher.setTeacherStartTime(item.getString("teachStartTime"));
			mTeacher.setTeachStartDate(item.getString("teachStartDate"));
			mTeacher.setTeachTime(item.getString("teachTime"));
			mTeacher.setUnit(item.getString("unit"));
			mTeacher.setCoursenum(item.getString("coursenum"));
			List<Integer> mIntegers = null;
			// teachdurationtime must be present: getString throws on an absent key, which sends
			// control to the catch and a null result.
			String teachdurationtime = item.getString("teachdurationtime");
			if (teachdurationtime.length() > 10) {
				mIntegers = new ArrayList<Integer>();
			}

			return mTeacher;
		} catch (Exception e) {
			try {
				System.out.println(e);
			} catch (Exception e1) {

			}
			return null;
		}

	}

	/**
	 * 老师课程列表
	 * 
	 * @param data
	 * @return
	 */
	public List<TeacherCourseList> parseTeacherCourse(String data) {
		// Builds a two-level tree: each top-level entry gets a child list from its childList
		// array. Returns null on a JSONException.
		List<TeacherCourseList> list = null;
		try {
			list = new ArrayList<TeacherCourseList>();
			JSONObject object = new JSONObject(data);
			String string = object.getString("data");
			JSONArray jsonArray = new JSONArray(string);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				TeacherCourseList mTeacherCourseList = new TeacherCourseList();
				// Only the first top-level entry is flagged for colour update.
				if (i == 0) {
					mTeacherCourseList.setColorUpdate(true);
				}
				mTeacherCourseList.setId(item.getString("id"));
				mTeacherCourseList.setIcon(item.getString("icon"));
				mTeacherCourseList.setParentId(item.getString("parentId"));
				mTeacherCourseList.setName(item.getString("name"));
				mTeacherCourseList.setIsDelete(item.getString("isDelete"));

				// childList is required and must be an array. Each child must also carry a boolean
				// isSelect.
				JSONArray jsonArray2 = new JSONArray(item
						.getString("childList"));
				List<TeacherCourseList> mLists = new ArrayList<TeacherCourseList>();
				for (int j = 0; j < jsonArray2.length(); j++) {

					JSONObject childItem = jsonArray2.getJSONObject(j);
					TeacherCourseList mCourseList = new TeacherCourseList();
					mCourseList.setSelect(childItem.getBoolean("isSelect"));
					mCourseList.setId(childItem.getString("id"));
					mCourseList.setIcon(childItem.getString("icon"));
					mCourseList.setParentId(childItem.getString("parentId"));
					mCourseList.setName(childItem.getString("name"));
					mCourseList.setIsDelete(childItem.getString("isDelete"));
					mLists.add(mCourseList);
				}
				mTeacherCourseList.setChildList(mLists);
				list.add(mTeacherCourseList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	/**
	 * 变更课程列表
	 * 
	 * @param data
	 * @return
	 */
	public Object[] parseAllTeacherCourse(String data) {

		// Returns {list, lists} as two parallel lists. list.get(i) is a name/id/select map for
		// parent i, and lists.get(i) holds that parent's children.
		List<List<TeacherCourseList>> lists = null;
		List<Map<String, String>> list = null;
		try {
			lists = new ArrayList<List<TeacherCourseList>>();
			list = new ArrayList<Map<String, String>>();
			JSONObject object = new JSONObject(data);
			String string = object.getString("data");
			JSONArray jsonArray = new JSONArray(string);
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				List<TeacherCourseList> mList = new ArrayList<TeacherCourseList>();
				JSONObject item = jsonArray.getJSONObject(i);
				TeacherCourseList mTeacherCourseList = new TeacherCourseList();
				if (i == 0) {
					mTeacherCourseList.setColorUpdate(true);
				}
				map.put("name", item.getString("name"));
				map.put("id", item.getString("id"));
				// Every parent starts with "select" set to the text "NO".
				map.put("select", "NO");
				list.add(map);
				JSONArray jsonArray2 = new JSONArray(item
						.getString("childList"));
				for (int j = 0; j < jsonArray2.length(); j++) {

					JSONObject childItem = jsonArray2.getJSONObject(j);
					TeacherCourseList mCourseList = new TeacherCourseList();
					// The first child of each parent gets focus. A parent with no children adds an
					// empty list.
					if (j == 0) {
						mCourseList.setFocus(true);
					}
					mCourseList.setSelect(childItem.getBoolean("isSelect"));
					mCourseList.setId(childItem.getString("id"));
					mCourseList.setIcon(childItem.getString("icon"));
					mCourseList.setParentId(childItem.getString("parentId"));
					mCourseList.setName(childItem.getString("name"));
					mCourseList.setIsDelete(childItem.getString("isDelete"));
					mList.add(mCourseList);
				}
				lists.add(mList);
			}
			Object[] objects = { list, lists };
			return objects;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 我的订单
	 */
	public List<MessageItem> parsePayDetail(String data) {
		// Fills MessageItem through its public fields. Any Exception is logged and turns the whole
		// result into null.
		List<MessageItem> list = null;
		try {
			list = new ArrayList<MessageItem>();
			JSONObject object = new JSONObject(data);
			String string = object.getString("data");
			JSONObject jsonObject = new JSONObject(string);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				MessageItem messageItem = new MessageItem();
				messageItem.allowDelete = item.getBoolean("allowDelete");
				messageItem.courseName = item.getString("courseName");
				String couponItem = item.getString("couponItem");
				// A coupon text of 5 characters or fewer, such as "null", leaves mapCoupon unset.
				// Otherwise expired, canUse and return are copied as text.
				if (couponItem != null && couponItem.length() > 5) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject couponJson = new JSONObject(couponItem);
					map.put("expired", couponJson.getString("expired"));
					map.put("canUse", couponJson.getString("canUse"));
					map.put("return", couponJson.getString("return"));
					messageItem.mapCoupon = map;
				}
				// The money values are kept as doubles here, without the truncation the course
				// parsers apply.
				messageItem.payable = item.getDouble("payable");
				messageItem.preferential = item.getDouble("preferential");
				messageItem.createTime = item.getString("createTime");
				messageItem.editTime = item.getString("editTime");
				messageItem.payTime = item.getString("payTime");
				messageItem.isComment = item.getBoolean("isComment");
				// isNull is true for an absent key or a JSON null, and then sellerList stays
				// unset.
				if (!item.isNull("itemList")) {
					JSONArray sellerJsonArray = new JSONArray(item
							.getString("itemList"));
					List<Object[]> sellerList = new ArrayList<Object[]>();
					for (int j = 0; j < sellerJsonArray.length(); j++) {
						JSONObject sellerItem = sellerJsonArray.getJSONObject(j);
						// Each order item becomes a two-slot array. Slot 0 is always the item map.
						// Slot 1 is the seller map, or null when the seller is absent or JSON
						// null.
						Object[] mObject = new Object[2];
						Map<String, String> map = new HashMap<String, String>();
						map.put("itemNum", sellerItem.getString("itemNum"));
						map.put("createTime", sellerItem.getString("createTime"));
						map.put("orderId", sellerItem.getString("orderId"));
						map.put("name", sellerItem.getString("name"));
						map.put("course_data", sellerItem.getString("course_data"));
						map.put("editTime", sellerItem.getString("editTime"));
						map.put("courseId", sellerItem.getString("courseId"));
						map.put("itemPrice", sellerItem.getString("itemPrice"));
						map.put("itemId", sellerItem.getString("itemId"));
						mObject[0] = map;
						if (!sellerItem.isNull("seller")) {
							Map<String, String> map2 = new HashMap<String, String>();
							String seller = sellerItem.getString("seller");
							JSONObject sellerObject = new JSONObject(seller);
							map2.put("photo", sellerObject.getString("photo"));
							map2.put("phone", sellerObject.getString("phone"));
							map2.put("callPhone",
									sellerObject.getString("callPhone"));
							map2.put("sellerId",
									sellerObject.getString("sellerId"));
							map2.put("isOrg", sellerObject.getString("isOrg"));
							map2.put("name", sellerObject.getString("name"));
							mObject[1] = map2;
						}
						sellerList.add(mObject);
					}
					messageItem.sellerList = sellerList;
				}
				messageItem.allowRefund = item.getBoolean("allowRefund");
				messageItem.orderId = item.getString("orderId");
				messageItem.status = item.getString("status");
				messageItem.statusName = item.getString("statusName");
				messageItem.totalPrice = item.getDouble("totalPrice");
				messageItem.tradeNo = item.getString("tradeNo");
				messageItem.userId = item.getString("userId");
				messageItem.totalPrice = item.getDouble("totalPrice");
				list.add(messageItem);
			}
		} catch (Exception e) {
			Log.d("ddd", "订单" + e);
			return null;
		}
		return list;
	}

	/**
	 * 个人中心数据
	 */
	public GoodStudentsPersonal parsePersonal(String data) {
		// The entity is created only after the data text parses, and a JSONException returns null.
		GoodStudentsPersonal mStudentsPersonal = null;
		try {
			JSONObject object = new JSONObject(data);
			String string = object.getString("data");
			JSONObject jsonObject = new JSONObject(string);
			mStudentsPersonal = new GoodStudentsPersonal();
			mStudentsPersonal.setName(jsonObject.getString("name"));
			mStudentsPersonal.setSex(jsonObject.getString("sex"));
			mStudentsPersonal.setRoleId(jsonObject.getString("roleId"));
			mStudentsPersonal.setUserId(jsonObject.getString("userId"));
			mStudentsPersonal.setBirthday(jsonObject.getString("birthday"));
			// The introduction object with an "image" array is required for every profile.
			String introduction = jsonObject.getString("introduction");
			JSONObject mJsonObject = new JSONObject(introduction);

			String image = mJsonObject.getString("image");
			JSONArray jsonArray = new JSONArray(image);
			// An empty array or a null first element leaves the image list unset.
			if (!jsonArray.isNull(0)) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", item.getString("id"));
					map.put("image", item.getString("image"));
					list.add(map);
				}
				mStudentsPersonal.setmImageList(list);
			}
		} catch (JSONException e) {
			Log.d("ddd", "个人中心" + e);
			return null;
		}
		return mStudentsPersonal;
	}

	/**
	 * 老师收藏数据
	 * 
	 * @param data
	 * @param isSort
	 * @return
	 */
	public List<SortModel> parseCollect(String data, boolean isSort) {
		// Returns null on a JSONException. When isSort is false, sort letters are not set.
		List<SortModel> list = null;
		try {
			list = new ArrayList<SortModel>();
			JSONObject object = new JSONObject(data);
			String string = object.getString("data");
			JSONObject jsonObject = new JSONObject(string);
			String list1 = jsonObject.getString("list");
			// allCount is copied into every model.
			String totalCollect = jsonObject.getString("allCount");
			JSONArray jsonArray = new JSONArray(list1);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				SortModel model = new SortModel();
				String name = item.getString("name");
				if (isSort) {
					// The sort letter is the upper-cased first character of the name's pinyin. A
					// name whose pinyin starts with "zhang" gets "Z", and one starting with a
					// digit or symbol gets "#".
					String pinyin = characterParser.getSelling(name);
					String sortString = pinyin.substring(0, 1).toUpperCase();
					if (sortString.matches("[A-Z]")) {
						model.setSortLetters(sortString.toUpperCase());
					} else {
						model.setSortLetters("#");
					}
				}
				model.setTeacherType(item.getString("type"));
				model.setName(name);
				model.setAllCount(totalCollect);
				model.setPhoto(item.getString("photo"));
				model.setV(item.getString("v"));
				model.setCollectid(item.getString("collectId"));
				list.add(model);
			}
		} catch (JSONException e) {
			list = null;
			return list;
		}
		return list;
	}

	/**
	 * Builds one SortModel per input string, in input order, with the same pinyin-initial rule as
	 * parseCollect: an A to Z initial or "#".
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 任务中心
	 * 
	 * @param data
	 * @return
	 */
	public List<TaskPersonal> parseTaskPersonal(String data) {
		// Returns null on a JSONException after logging it at error level. The total is copied
		// into every task.
		List<TaskPersonal> list = null;
		try {
			list = new ArrayList<TaskPersonal>();
			JSONObject jsonObject = new JSONObject(data);
			String string = jsonObject.getString("data");
			JSONObject object = new JSONObject(string);
			String allCount = object.getString("allCount");
			string = object.getString("list");
			JSONArray jsonArray = new JSONArray(string);
			for (int i = 0; i < jsonArray.length(); i++) {
				TaskPersonal mTaskPersonal = new TaskPersonal();
				JSONObject item = jsonArray.getJSONObject(i);
				mTaskPersonal.setAllCount(allCount);
				// The key is "User" with a capital U. Its value is an array, and setMapUser is
				// called once per element, in array order, each time with a new map. The id is
				// stored under "userId".
				String user = item.getString("User");
				if (user.length() > 10) {
					JSONArray array = new JSONArray(user);
					for (int j = 0; j < array.length(); j++) {
						JSONObject mObject = array.getJSONObject(j);
						Map<String, String> map = new HashMap<String, String>();
						map.put("phone", mObject.getString("phone"));
						map.put("name", mObject.getString("name"));
						map.put("userId", mObject.getString("id"));
						map.put("photo", mObject.getString("photo"));
						mTaskPersonal.setMapUser(map);
					}

				}
				mTaskPersonal
						.setRewardpoints(item.getString("rewardpoints"));
				mTaskPersonal.setMile(item.getString("mile"));
				mTaskPersonal.setCreateTime(item.getString("createTime"));
				String computeTime = item.getString("computeTime");
				// The time map of unit and key is attached only for text longer than 10
				// characters.
				if (computeTime.length() > 10) {
					JSONObject mObject = new JSONObject(computeTime);
					Map<String, String> map = new HashMap<String, String>();
					map.put("unit", mObject.getString("unit"));
					map.put("key", mObject.getString("key"));
					mTaskPersonal.setComputeTimeMap(map);
				}

				String location = item.getString("location");
				if (location.length() > 10) {
					JSONObject mObject = new JSONObject(location);
					Map<String, String> map = new HashMap<String, String>();
					// This location is read with uppercase "Y" and "X" keys in the JSON, unlike
					// the lowercase keys read elsewhere.
					map.put("Y", mObject.getString("Y"));
					map.put("X", mObject.getString("X"));
					mTaskPersonal.setLocationMap(map);
				}
				mTaskPersonal.setSolveduserfloor(item
						.getString("solveduserfloor"));
				// status is read as a boolean here, while parseTaskDetails keeps the task status
				// as text.
				mTaskPersonal.setStatus(item.getBoolean("status"));
				mTaskPersonal.setVideoThumbnail(item
						.getString("videoThumbnail"));
				// The JSON keys have no suffix, and each value is passed to the matching setter
				// that ends in 01.
				mTaskPersonal.setAttachevideourl01(item
						.getString("attachevideourl"));
				mTaskPersonal.setAttacheaudiourl01(item
						.getString("attacheaudiourl"));
				mTaskPersonal.setAttacheimgurl01(item
						.getString("attacheimgurl"));

				mTaskPersonal.setTaskId(item.getString("TaskId"));
				mTaskPersonal.setTaskName(item.getString("taskName"));
				mTaskPersonal.setContent(item.getString("content"));
				mTaskPersonal.setTotalsolution(item
						.getString("totalsolution"));
				list.add(mTaskPersonal);
			}
		} catch (JSONException e) {
			Log.e("eee", "解析任务中心出错" + e);
			return null;
		}
		return list;

	}

	/**
	 * 任务详情
	 * 
	 * @param data
	 * @return
	 */
	public TaskDetail parseTaskDetails(String data) {
		// Each section is optional behind a length check, and any Exception logs and returns null.
		TaskDetail mTaskDetail = null;

		try {
			mTaskDetail = new TaskDetail();
			JSONObject jsonObject = new JSONObject(data);
			String string = jsonObject.getString("data");
			JSONObject object = new JSONObject(string);
			String user = object.getString("User");
			JSONArray mArray;
			if (user.length() > 10) {
				// One map is shared across the loop, so each element's id, photo, phone and name
				// overwrite the previous ones. After the loop it holds the last element's values,
				// and setUserMap has been called once per element with that same map.
				Map<String, String> map = new HashMap<String, String>();
				mArray = new JSONArray(user);
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject item = mArray.getJSONObject(i);
					map.put("id", item.getString("id"));
					map.put("photo", item.getString("photo"));
					map.put("phone", item.getString("phone"));
					map.put("name", item.getString("name"));
					mTaskDetail.setUserMap(map);
				}
			}

			String computeTime = object.getString("computeTime");
			if (computeTime.length() > 10) {
				JSONObject item = new JSONObject(computeTime);
				Map<String, String> map = new HashMap<String, String>();
				map.put("unit", item.getString("unit"));
				map.put("key", item.getString("key"));
				mTaskDetail.setComputeTimeMap(map);
			}

			String teacher = object.getString("teacher");
			if (teacher.length() > 10) {
				// Unlike the user section, each teacher gets its own map in the list.
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				mArray = new JSONArray(teacher);
				for (int i = 0; i < mArray.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject item = mArray.getJSONObject(i);
					map.put("id", item.getString("id"));
					map.put("photo", item.getString("photo"));
					map.put("phone", item.getString("phone"));
					map.put("name", item.getString("name"));
					list.add(map);
				}
				mTaskDetail.setTeacherList(list);
			}

			String location = object.getString("location");
			if (location.length() > 10) {
				JSONObject item = new JSONObject(location);
				Map<String, String> map = new HashMap<String, String>();
				map.put("Y", item.getString("Y"));
				map.put("X", item.getString("X"));
				mTaskDetail.setLocationMap(map);
			}

			String solved = object.getString("solved");
			if (solved.length() > 0) {

			}
			String commentList = object.getString("commentList");
			if (commentList.length() > 10) {
				mArray = new JSONArray(commentList);
				List<CommentList> mList = new ArrayList<CommentList>();
				for (int i = 0; i < mArray.length(); i++) {
					CommentList mCommentList = new CommentList();
					JSONObject item = mArray.getJSONObject(i);
					// Replies are read only one level deep: a sub-comment's own SubList is never
					// read. A null or absent SubList, or text of 10 characters or fewer, leaves
					// the sub-list unset.
					if (!item.isNull("SubList")) {
						String subList = item.getString("SubList");
						if (subList.length() > 10) {
							JSONArray subArray = new JSONArray(subList);
							List<CommentList> commentLists = new ArrayList<CommentList>();
							for (int j = 0; j < subArray.length(); j++) {
								JSONObject subJson = subArray.getJSONObject(j);
								CommentList comment = new CommentList();
								comment.setBody(subJson.getString("body"));
								String string3 = subJson
										.getString("computeTime");
								if (string3.length() > 10) {
									JSONObject item2 = new JSONObject(string3);
									Map<String, String> map = new HashMap<String, String>();
									map.put("unit", item2.getString("unit"));
									map.put("key", item2.getString("key"));
									comment.setComputeTimeMap(map);
								}
								comment.setCreateTime(subJson
										.getString("createTime"));
								comment.setDialogId(subJson
										.getString("dialogId"));
								comment.setEditTime(subJson
										.getString("editTime"));
								comment.setAttacheaudiourl01(subJson
										.getString("attacheaudiourl"));
								comment.setAttacheimgurl01(subJson
										.getString("attacheimgurl"));
								comment.setAttachevideourl01(subJson
										.getString("attachevideourl"));
								comment.setVideoThumbnail(subJson
										.getString("videoThumbnail"));
								comment.setId(subJson.getString("id"));
								comment.setParentId(subJson
										.getString("parentId"));
								comment.setTotalreply(subJson
										.getString("totalreply"));
								comment.setType(subJson.getString("type"));
								String user2 = subJson.getString("user");
								if (user2.length() > 10) {
									JSONObject mObject = new JSONObject(user2);
									Map<String, String> map = new HashMap<String, String>();
									map.put("id", mObject.getString("id"));
									map.put("photo", mObject.getString("photo"));
									map.put("phone", mObject.getString("phone"));
									map.put("name", mObject.getString("name"));
									comment.setUserMap(map);
								}
								commentLists.add(comment);
							}
							mCommentList.setSubList(commentLists);
						}
					}

					mCommentList.setBody(item.getString("body"));
					String string2 = item.getString("computeTime");
					if (string2.length() > 10) {
						JSONObject item2 = new JSONObject(string2);
						Map<String, String> map = new HashMap<String, String>();
						map.put("unit", item2.getString("unit"));
						map.put("key", item2.getString("key"));
						mCommentList.setComputeTimeMap(map);
					}
					mCommentList.setCreateTime(item.getString("createTime"));
					mCommentList.setDialogId(item.getString("dialogId"));
					mCommentList.setEditTime(item.getString("editTime"));
					// isStandard is required on top-level comments, but it is not read for
					// sub-comments.
					mCommentList.setStandard(item.getBoolean("isStandard"));
					mCommentList.setAttacheaudiourl01(item
							.getString("attacheaudiourl"));
					mCommentList.setAttacheimgurl01(item
							.getString("attacheimgurl"));
					mCommentList.setAttachevideourl01(item
							.getString("attachevideourl"));
					mCommentList.setVideoThumbnail(item
							.getString("videoThumbnail"));
					mCommentList.setId(item.getString("id"));
					mCommentList.setParentId(item.getString("parentId"));
					mCommentList.setTotalreply(item.getString("totalreply"));
					mCommentList.setType(item.getString("type"));
					String user2 = item.getString("user");
					if (user2.length() > 10) {
						JSONObject mObject = new JSONObject(user2);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", mObject.getString("id"));
						map.put("photo", mObject.getString("photo"));
						map.put("phone", mObject.getString("phone"));
						map.put("name", mObject.getString("name"));
						mCommentList.setUserMap(map);
					}
					mList.add(mCommentList);
				}
				mTaskDetail.setCommentList(mList);
			}
			String task = object.getString("task");
			// The task map is filled only when the task text is longer than 10 characters. All its
			// values are kept as text.
			if (task.length() > 10) {
				JSONObject item = new JSONObject(task);
				Map<String, String> map = new HashMap<String, String>();
				map.put("rewardpoints", item.getString("rewardpoints"));
				map.put("createTime", item.getString("createTime"));

				// The attachment values are stored under keys with a 01 suffix, so "attacheimgurl"
				// in the JSON is read back from the map as "attacheimgurl01".
				map.put("attacheimgurl01", item.getString("attacheimgurl"));
				map.put("attachevideourl01", item.getString("attachevideourl"));
				map.put("attacheaudiourl01", item.getString("attacheaudiourl"));
				map.put("videoThumbnail", item.getString("videoThumbnail"));
				map.put("solveduserfloor", item.getString("solveduserfloor"));
				map.put("status", item.getString("status"));
				map.put("twocategoryid", item.getString("twocategoryid"));
				map.put("content", item.getString("content"));
				map.put("id", item.getString("id"));
				map.put("totalsolution", item.getString("totalsolution"));
				map.put("categoryid", item.getString("categoryid"));
				map.put("taskname", item.getString("taskname"));
				mTaskDetail.setTaskMap(map);
			}
		} catch (Exception e) {
			Log.d("eee", "解析任务出错" + e);
			return null;
		}
		return mTaskDetail;

	}

}
