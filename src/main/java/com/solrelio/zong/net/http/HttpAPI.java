/*
 * Declares the HTTP endpoints as a Retrofit interface: each method names a path relative to the
 * base URL, and Retrofit builds the request from the annotations. Each call returns an RxJava
 * Single that emits the decoded response once or signals an error. Nearly every call passes a
 * RequestParam whose entries become query parameters, and most responses are BaseBean envelopes
 * around a specific payload bean. The interface has package visibility, so only code in this
 * package can create or call it.
 */
package com.solrelio.zong.net.http;

import com.solrelio.zong.model.http.AdminFavoriteBean;
import com.solrelio.zong.model.http.AuthorizeBean;
import com.solrelio.zong.model.http.BannerBean;
import com.solrelio.zong.model.http.BannerDetailBean;
import com.solrelio.zong.model.http.BreakdownBean;
import com.solrelio.zong.model.http.CovertBean;
import com.solrelio.zong.model.http.DataPemissionBean;
import com.solrelio.zong.model.http.DictBean;
import com.solrelio.zong.model.http.EmptyBean;
import com.solrelio.zong.model.http.InfoBean;
import com.solrelio.zong.model.http.MonitorLevelBean;
import com.solrelio.zong.model.http.NextConnectBean;
import com.solrelio.zong.model.http.OrganiziationBean;
import com.solrelio.zong.model.http.PhoneBean;
import com.solrelio.zong.model.http.PriorityBean;
import com.solrelio.zong.model.http.ProvinceBean;
import com.solrelio.zong.model.http.PushHistoryBean;
import com.solrelio.zong.model.http.ServerBean;
import com.solrelio.zong.model.http.TangBean;
import com.solrelio.zong.model.http.TangDataBean;
import com.solrelio.zong.model.http.TangDetailBean;
import com.solrelio.zong.model.http.TerminalBean;
import com.solrelio.zong.model.http.TerminalGroupBean;
import com.solrelio.zong.model.http.TerminalListBean;
import com.solrelio.zong.model.http.UseDateBean;
import com.solrelio.zong.model.http.UserBean;
import com.solrelio.zong.model.http.UserMonitorBean;
import com.solrelio.zong.model.http.VersionBean;
import com.solrelio.zong.model.http.WatchStatusBean;
import com.solrelio.zong.model.http.WatchStatusOneBean;
import com.solrelio.zong.model.http.WordBean;

import io.reactivex.Single;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Paths have no leading slash, so Retrofit resolves them under the base URL's path instead of
 * replacing it; adding a leading slash would drop that path segment from every request.
 */
interface HttpAPI {

	/**
	 * The only call whose result is a plain String rather than a BaseBean envelope, and it takes
	 * no parameters; decoding it needs a registered converter that can produce a String.
	 */
	@GET("up/getUpdate.json")
	Single<String> getUpdate();

	@GET("app/user/login.json")
	Single<BaseBean<UserBean>> login(@QueryMap RequestParam params);

	@GET("User/phoneUser.json")
	Single<BaseBean<PhoneBean>> getPhoneUser(@QueryMap RequestParam params);

	@GET("app/user/getDept.do")
	Single<BaseBean<OrganiziationBean>> getDept(@QueryMap RequestParam params);

	@GET("app/user/compareVerifyCode.json")
	Single<BaseBean<EmptyBean>> compareVerifyCode(@QueryMap RequestParam params);

	@GET("app/user/getVerifyCode.json")
	Single<BaseBean<EmptyBean>> getVerifyCode(@QueryMap RequestParam params);

	/**
	 * Unlike the query-map calls, register and updateUserImage below send a caller-built OkHttp
	 * RequestBody, which Retrofit passes through as the request body without converting it.
	 */
	@POST("app/user/register.json")
	Single<BaseBean<EmptyBean>> register(@Body RequestBody body);

	@GET("appuser/getLinkDetailList.do")
	Single<BaseBean<CovertBean>> getLinkDetailList(@QueryMap RequestParam params);

	@GET("appuser/getUserListByCondition.json")
	Single<BaseBean<UserBean>> getUserListByCondition(@QueryMap RequestParam params);

	@GET("appuser/updateUser.json")
	Single<BaseBean<EmptyBean>> updateUser(@QueryMap RequestParam params);

	@POST("appuser/updateUserImage.json")
	Single<BaseBean<UserBean>> updateUserImage(@Body RequestBody body);

	@GET("zstup/getUpdate.json")
	Single<BaseBean<VersionBean>> getVersion(@QueryMap RequestParam params);

	/**
	 * The code argument becomes its own query parameter next to the map's entries; if the map also
	 * holds a code key, both are sent.
	 */
	@GET("common/getDict.json")
    Single<BaseBean<DictBean>> getDict(@QueryMap RequestParam params, @Query("code") String code);

	@GET("appuser/getUserList.json")
    Single<BaseBean<UserBean>> getUserList(@QueryMap RequestParam params);

	@GET("appuser/getUserList2.json")
	Single<BaseBean<UserBean>> getUserList2(@QueryMap RequestParam params);

	@GET("stream/saveStream.json")
	Single<BaseBean<EmptyBean>> saveStream(@QueryMap RequestParam params);

	@GET("stream/getUserStream.json")
	Single<BaseBean<ServerBean>> getUserStream(@QueryMap RequestParam params);

	@GET("stream/getUserStreamByRole.json")
	Single<BaseBean<ServerBean>> getUserStreamByRole(@QueryMap RequestParam params);

	@GET("appuser/appAccess.json")
	Single<BaseBean<EmptyBean>> appAccess(@QueryMap RequestParam params);

	@GET("appuser/appUnAccess.json")
	Single<BaseBean<EmptyBean>> appUnAccess(@QueryMap RequestParam params);

	@GET("appuser/appRole.json")
	Single<BaseBean<EmptyBean>> appRole(@QueryMap RequestParam params);

	@GET("appuser/linkDeptUser.do")
	Single<BaseBean<NextConnectBean>> getlinkuser(@QueryMap RequestParam params);

	@GET("up/updateUserData.do")
	Single<BaseBean<EmptyBean>> updateUserData(@QueryMap RequestParam params);

	@GET("up/getListData.do")
	Single<BaseBean<DataPemissionBean>> getListData(@QueryMap RequestParam params);

	@GET("up/getUserData.do")
	Single<BaseBean<DataPemissionBean>> getUserData(@QueryMap RequestParam params);

	/**
	 * The zzxl/books calls come in set and get pairs for books, warning and monitor authorization:
	 * each getter returns an AuthorizeBean and each setter an EmptyBean.
	 */
	@GET("zzxl/books/getRegions.json")
	Single<BaseBean<TerminalGroupBean>> getRegions(@QueryMap RequestParam params);

	@GET("zzxl/books/getDevicesCustomer.json")
	Single<BaseBean<TerminalBean>> getDevicesCustomer(@QueryMap RequestParam params);

	@GET("zzxl/books/setBooksAuth.json")
	Single<BaseBean<EmptyBean>> setBooksAuth(@QueryMap RequestParam params);

	@GET("zzxl/books/getBooksAuth.json")
	Single<BaseBean<AuthorizeBean>> getBooksAuth(@QueryMap RequestParam params);

	@GET("zzxl/books/setWarningAuth.json")
	Single<BaseBean<EmptyBean>> setWarningAuth(@QueryMap RequestParam params);

	@GET("zzxl/books/getWarningAuth.json")
	Single<BaseBean<AuthorizeBean>> getWarningAuth(@QueryMap RequestParam params);

	@GET("zzxl/books/setMonitorAuth.json")
	Single<BaseBean<EmptyBean>> setMonitorAuth(@QueryMap RequestParam params);

	@GET("zzxl/books/getMonitorAuth.json")
	Single<BaseBean<AuthorizeBean>> getMonitorAuth(@QueryMap RequestParam params);

    @GET("zzxl/monitor/saveMonitorUseDate.json")
    Single<BaseBean<EmptyBean>> saveMonitorUseDate(@QueryMap RequestParam params);

	@GET("zzxl/monitor/getMonitorUseDate.json")
	Single<BaseBean<UseDateBean>> getMonitorUseDate(@QueryMap RequestParam params);

	@GET("zzxl/monitor/getMonitorUser.json")
	Single<BaseBean<UserBean>> getMonitorUser(@QueryMap RequestParam params);

    /**
     * The {from} segment is replaced by the from argument, so one template reaches several monitor
     * endpoints, and Retrofit percent-encodes the value, so a slash in it cannot add path levels.
     * This method and getUserMonitor decode into TangDataBean instead of BaseBean, with different
     * item types for the same template.
     */
    @GET("zzxl/monitor/{from}.json")
    Single<TangDataBean<MonitorLevelBean>> getUserCatalog(@Path("from") String from, @QueryMap RequestParam params);

    @GET("zzxl/monitor/{from}.json")
    Single<TangDataBean<UserMonitorBean>> getUserMonitor(@Path("from") String from, @QueryMap RequestParam params);

    /**
     * pushTerminal and the save, set and delete calls that follow are GET requests, so all the
     * data they send is carried in the query string.
     */
    @GET("zzxl/monitor/pushTerminal.json")
    Single<BaseBean<EmptyBean>> pushTerminal(@QueryMap RequestParam params);

    @GET("zzxl/monitor/getWatchStatus.json")
    Single<BaseBean<WatchStatusBean>> getWatchStatus(@QueryMap RequestParam params);

    @GET("monitor/record.json")
    Single<BaseBean<EmptyBean>> record(@QueryMap RequestParam params);

	/**
	 * Takes no arguments at all, unlike its neighbours, and returns a BaseBean wrapping a
	 * ProvinceBean.
	 */
	@GET("get/province.json ")
	Single<BaseBean<ProvinceBean>> province();

    @GET("zzxl/monitor/addMonitorOrg.json")
    Single<BaseBean<EmptyBean>> addMonitorOrg(@QueryMap RequestParam params);

    @GET("zzxl/monitor/deleteMonitorOrg.json")
    Single<BaseBean<EmptyBean>> deleteMonitorOrg(@QueryMap RequestParam params);

    /**
     * The terminal and tang calls use .do paths while the zzxl calls use .json; the suffix is part
     * of the literal path that Retrofit sends.
     */
    @GET("terminal/getList.do")
    Single<BaseBean<TerminalListBean>> getTerminalList(@QueryMap RequestParam params);
    
    @GET("tang/save.do")
    Single<BaseBean<EmptyBean>> saveTang(@QueryMap RequestParam params);
    
    @GET("tang/getTangList.do")
    Single<BaseBean<TangBean>> getTangList(@QueryMap RequestParam params);
    
    @GET("tang/getTang.do")
    Single<BaseBean<TangDetailBean>> getTang(@QueryMap RequestParam params);

	@GET("zzxl/monitor/saveWatchStatus.json")
	Single<BaseBean<EmptyBean>> saveWatchStatus(@QueryMap RequestParam params);

	@GET("zzxl/monitor/getWatchStatusOne.json")
	Single<BaseBean<WatchStatusOneBean>> getWatchStatusOne(@QueryMap RequestParam params);

	@GET("zzxl/monitor/searchSuggest.json")
	Single<BaseBean<WordBean>> searchSuggest(@QueryMap RequestParam params);

	@GET("zzxl/monitor/saveSuggest.json")
    Single<BaseBean<EmptyBean>> saveSuggest(@QueryMap RequestParam params);

	@GET("zzxl/monitor/saveReporteMsg.json")
	Single<BaseBean<EmptyBean>> saveReporteMsg(@QueryMap RequestParam params);

	/**
	 * Here the payload is a List of BreakdownBean rather than a single bean; bannerList and
	 * bannerDetail below use the same List form, so callers read data as a list.
	 */
	@GET("zzxl/monitor/getReportedMsg.json")
	Single<BaseBean<List<BreakdownBean>>> getReportedMsg(@QueryMap RequestParam params);

	@GET("zzxl/monitor/getAdminFavoriteNameList.json")
	Single<BaseBean<AdminFavoriteBean>> getAdminFavoriteNameList(@QueryMap RequestParam params);

	@GET("zzxl/monitor/saveAdminFavorite.json")
	Single<BaseBean<EmptyBean>> saveAdminFavorite(@QueryMap RequestParam params);

	@GET("zzxl/monitor/setPriority.json")
	Single<BaseBean<EmptyBean>> setPriority(@QueryMap RequestParam params);

	@GET("zzxl/monitor/getPriority.json")
	Single<BaseBean<PriorityBean>> getPriority(@QueryMap RequestParam params);
	
	@GET("zzxl/monitor/deleteFavoriteName.json")
    Single<BaseBean<EmptyBean>> deleteFavoriteName(@QueryMap RequestParam params);

	@GET("zzxl/monitor/pullHistoryTerminal.json")
	Single<BaseBean<PushHistoryBean>> pullHistoryTerminal(@QueryMap RequestParam params);
	
	@GET("banner/list.json")
	Single<BaseBean<List<BannerBean>>> bannerList(@QueryMap RequestParam params);

	@GET("banner/getDetail.json")
	Single<BaseBean<List<BannerDetailBean>>> bannerDetail(@QueryMap RequestParam params);

	@GET("appuser/detail.json")
	Single<BaseBean<InfoBean>> detail(@QueryMap RequestParam params);

	@GET("appuser/addStream.json")
	Single<BaseBean<EmptyBean>> addStream(@QueryMap RequestParam params);

	/**
	 * The parameter is a whole RequestParam map like the others, so all its entries become the
	 * query string; saveFavoriteNameClone below has the same shape.
	 */
	@GET("zzxl/monitor/saveFavoriteMonitor.json")
	Single<BaseBean<EmptyBean>> saveFavoriteMonitor(@QueryMap RequestParam monitorID);

	@GET("zzxl/monitor/saveFavoriteNameClone.json")
	Single<BaseBean<EmptyBean>> saveFavoriteNameClone(@QueryMap RequestParam monitorID);
    
	@GET("terminal/add.do")
	Single<BaseBean<EmptyBean>> addTerminal(@QueryMap RequestParam params);

	@GET("terminal/del.do")
	Single<BaseBean<EmptyBean>> delTerminal(@QueryMap RequestParam params);

	@FormUrlEncoded
	@POST("zzxl/monitor/saveMonitor.json")
	Single<BaseBean<EmptyBean>> saveMonitor(@FieldMap RequestParam params);


}
