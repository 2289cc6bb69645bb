/*
 * Declares the backend's HTTP calls as a Retrofit service, along with the fixed web, share and
 * download URLs the client builds by string joining or String.format. Retrofit turns each
 * annotated method into a request: path segments come from @Path, query pairs from @Query, and
 * JSON or other bodies from @Body through the converter the Retrofit instance is built with.
 * Relative paths resolve against that instance's base URL. Each method returns a Call that sends
 * nothing until it is executed or enqueued, and each Call can run only once. Paged lists share one
 * offset and limit pattern.
 */
package com.dranodor.base.utils;

import com.dranodor.base.domain.Address;
import com.dranodor.base.domain.AliKey;
import com.dranodor.base.domain.Article;
import com.dranodor.base.domain.Auction;
import com.dranodor.base.domain.Bank;
import com.dranodor.base.domain.Banner;
import com.dranodor.base.domain.BaseObj;
import com.dranodor.base.domain.Bid;
import com.dranodor.base.domain.Classify;
import com.dranodor.base.domain.Collection;
import com.dranodor.base.domain.ConfirmOrder;
import com.dranodor.base.domain.CouponCode;
import com.dranodor.base.domain.Deal;
import com.dranodor.base.domain.Express;
import com.dranodor.base.domain.Favorite;
import com.dranodor.base.domain.FeedBack;
import com.dranodor.base.domain.Home;
import com.dranodor.base.domain.Invitation;
import com.dranodor.base.domain.LimitDiscount;
import com.dranodor.base.domain.Market;
import com.dranodor.base.domain.Notice;
import com.dranodor.base.domain.Order;
import com.dranodor.base.domain.OrderHistory;
import com.dranodor.base.domain.Payment;
import com.dranodor.base.domain.Point;
import com.dranodor.base.domain.Post;
import com.dranodor.base.domain.Product;
import com.dranodor.base.domain.Reason;
import com.dranodor.base.domain.Region;
import com.dranodor.base.domain.Review;
import com.dranodor.base.domain.Scroll;
import com.dranodor.base.domain.Ship;
import com.dranodor.base.domain.Shop;
import com.dranodor.base.domain.Tag;
import com.dranodor.base.domain.TotalList;
import com.dranodor.base.domain.Transaction;
import com.dranodor.base.domain.User;
import com.dranodor.base.domain.UserDevice;
import com.dranodor.base.domain.Version;
import com.dranodor.base.domain.Withdraw;
import com.dranodor.base.domain.request.UserLogin;
import com.dranodor.base.domain.response.FavoriteCount;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit.create builds the implementation of this interface at runtime from the annotations.
 * Overloads such as tag, product, review, invitation, shop, couponCode, limitDiscount and postList
 * are told apart only by their Java parameter lists, so two overloads may hit the same path with
 * different verbs or queries. Boxed Integer query parameters are dropped from the URL when null.
 * Primitive int parameters are always sent, including 0.
 */
public interface APIUtils {
    /**
     * The trailing slash matters because every constant below appends a segment with no leading
     * slash, so HOST + "getapp" yields a single separator between the host and the path.
     */
    String HOST = "https://api.shop.example/";
    /**
     * Retrofit requires a base URL that ends with "/". Relative annotation paths such as "region"
     * then resolve under the api/v1/zh-CN segments instead of replacing the last one. A path
     * written with a leading slash would drop those segments.
     */
    String BASE_URL = HOST + "api/v1/zh-CN/";
    /**
     * The %s is filled with String.format. For example, String.format(API_GET_APP, "a.apk") gives
     * HOST + "getapp?file=a.apk". String.format does not URL-encode, so a file name with spaces or
     * & must be encoded before it is passed in.
     */
    String API_GET_APP = HOST + "getapp?file=%s";


    /**
     * A bare host name with no scheme or slash, unlike the URL constants. It is meant to be paired
     * with the separate port value below by a connection that takes a host and a port apart.
     */
    String MINA_HOST = "www.shop.example";
    /**
     * The port number for the host above. It is kept as an int so it can go straight to a socket
     * address.
     */
    int MINA_PORT = 10088;

    /**
     * A prefix for relative image keys. Because it already ends with "/", a key appended to it
     * should not start with one, or the result will contain a double slash.
     */
    String API_IMG_FORE = "http://cdn.shop.example/";
    /**
     * The root for every WEB_ and SHARE_ constant below. Changing it moves all of them together.
     */
    String WEB_HOST = "https://www.shop.example/";

    /**
     * The id is concatenated directly after the final slash, e.g. WEB_NOTICE_DETAIL + "42" gives
     * ".../web/message/detail/42". No format call is needed here, unlike the %s templates.
     */
    String WEB_NOTICE_DETAIL = WEB_HOST + "web/message/detail/";
    /**
     * Used the same way as the message detail prefix: a collection id is appended right after the
     * trailing slash.
     */
    String WEB_COLLECTION_DETAIL = WEB_HOST + "web/collection/detail/";
    /**
     * Article pages are reached by appending the article id after the trailing slash.
     */
    String WEB_NEWS_DETAIL = WEB_HOST + "web/article/detail/";
    /**
     * The post id is appended directly. This is the plain in-app page, while SHARE_POST_DETAIL
     * adds the forShare flag for outside sharing.
     */
    String WEB_POST_DETAIL = WEB_HOST + "web/post/detail/";
    /**
     * A fixed page with no placeholder. It is opened as is, with no id or format call.
     */
    String WEB_ABOUT = WEB_HOST + "web/faq/tag/about";
    /**
     * This resolves to the same terms page as WEB_SIGN_AGREE. Changing one of the two does not
     * change the other.
     */
    String WEB_LAW = WEB_HOST + "web/faq/tag/terms";
    /**
     * This is the only web constant that carries its own query string. Appending "?x=y" to it
     * would produce two "?" separators, so extra parameters must be joined with "&".
     */
    String WEB_HELP_CENTER = WEB_HOST + "web/faq/list?lang=zh-CN";
    /**
     * The %s takes the invitation code through String.format. For example, code "AB12" gives
     * WEB_HOST + "web/share?invitationCode=AB12". The code is not encoded by format.
     */
    String SHARE_APP_URL = WEB_HOST + "web/share?invitationCode=%s";
    /**
     * This and the two following bid pages are fixed FAQ tag pages, told apart only by the last
     * path segment.
     */
    String WEB_BID_RULE = WEB_HOST + "web/faq/tag/bidRule";
    /**
     * The bidAgent tag page pairs with the setBidPrice call, which posts to bidAgent/{productId}.
     */
    String WEB_BID_AGENT = WEB_HOST + "web/faq/tag/bidAgent";
    /**
     * Another fixed FAQ tag page. It takes no id and no format arguments.
     */
    String WEB_BID_INCREASE = WEB_HOST + "web/faq/tag/bidIncrease";

    /**
     * A fixed FAQ page about opening a shop. It sits apart from the shop(Shop) call that posts the
     * actual request.
     */
    String WEB_OPEN_SHOP = WEB_HOST + "web/faq/tag/openShop";
    /**
     * Identical in value to WEB_LAW, being built from the same WEB_HOST and path.
     */
    String WEB_SIGN_AGREE = WEB_HOST + "web/faq/tag/terms";

    // 分享链接
    String SHARE_PRODUCT_URL = WEB_HOST + "web/product/detail/%s?forShare=true";
    /**
     * Like every SHARE_ template, it takes one %s for the id, which sits before the query, and
     * then fixes forShare=true. For example, format with "c9" gives
     * ".../web/collection/detail/c9?forShare=true".
     */
    String SHARE_COLLECTION = WEB_HOST + "web/collection/detail/%s?forShare=true";
    /**
     * The %s is the post id. The result differs from WEB_POST_DETAIL + id only by the
     * forShare=true query.
     */
    String SHARE_POST_DETAIL = WEB_HOST + "web/post/detail/%s?forShare=true";
    /**
     * Uses the same article path as WEB_NEWS_DETAIL, with the id placed through String.format and
     * the share flag appended.
     */
    String SHARE_ARTICLE_DETAIL = WEB_HOST + "web/article/detail/%s?forShare=true";
    /**
     * The shop share link is the only shop detail web URL here. It has no plain WEB_ counterpart.
     */
    String SHARE_SHOP = WEB_HOST + "web/shop/detail/%s?forShare=true";
    /**
     * The %s is an auction id. The same id goes to getAuction for the in-app data.
     */
    String SHARE_AUCTION = WEB_HOST + "web/auction/detail/%s?forShare=true";

    /**
     * This is the same path as SHARE_PRODUCT_URL but without forShare=true, so the page opens in
     * its ordinary form.
     */
    String CHAT_PRODUCT_URL = WEB_HOST + "web/product/detail/%s";
    /**
     * The long is sent as a query, so region(0) requests "region?lastUpdatedAt=0". Because the
     * parameter is a primitive, it is never omitted.
     */
    @GET("region")
    Call<List<Region>> region(@Query("lastUpdatedAt") long lastUpdatedAt);

    /**
     * The int becomes a path segment, e.g. tag(2) requests "tag/2". The overload below uses the
     * same "tag" prefix but a fixed query.
     */
    @GET("tag/{type}")
    Call<List<Tag>> tag(@Path("type") int type);

    /**
     * Retrofit accepts a query string inside the relative path. This call always sends
     * lastUpdatedAt=0 and cannot pass any other value.
     */
    @GET("tag?lastUpdatedAt=0")
    Call<List<Tag>> tag();

    /**
     * Retrofit encodes the id as a path segment, so a "/" inside the id does not create an extra
     * level.
     */
    @GET("auction/{id}")
    Call<Auction> getAuction(@Path("id") String id);

    /**
     * The converter parses the response into a map from names to integer counts. Any key set is
     * taken as the server returns it.
     */
    @GET("message/getUnReadCount")
    Call<Map<String, Integer>> unReadMessage();

    /**
     * Offset and limit are always sent, e.g. messageList(20, 10) requests
     * "message?offset=20&limit=10". The TotalList wrapper carries the page of Notice items.
     */
    @GET("message")
    Call<TotalList<Notice>> messageList(@Query("offset") int offset
            , @Query("limit") int limit);

    // 意见反馈
    @POST("feedback")
    Call<ResponseBody> feedBack(@Body FeedBack feedBack);
    // 第三方登录
    @POST("signin3Party")
    Call<User> signin3Party(@Body UserLogin obj);

    // 会员登录
    @POST("signin")
    Call<User> login(@Body Map<String, Object> body);
    //获取验证码
    @GET("validationCode")
    Call<ResponseBody> getVerify(@Query("userName") String userName, @Query("codeType") int codeType);
    //获取验证码
    @GET("validationCode")
    Call<ResponseBody> get3PartyVerify(@Query("thirdPartyOpenId") String thirdPartyOpenId, @Query("thirdPartyUserType") int thirdPartyUserType, @Query("codeType") int codeType);

    //判断验证码是否正确
    @POST("codeVerify")
    Call<ResponseBody> codeVerify(@Body Map<String, Object> body);

    //用户重置密码
    @POST("resetPassword")
    Call<User> resetPwd(@Body Map<String, Object> body);

    // 注册
    @POST("signup")
    Call<User> signup(@Body User shop);

    // 收藏商品
    @POST("favorite/{type}")
    Call<FavoriteCount> favorite(@Path("type") int type, @Body Favorite favorite);
    // 获取上传凭证
    @GET("sts/getKey")
    Call<AliKey> getAliKey();
    // 添加地址
    @POST("address")
    Call<ResponseBody> addAddress(@Body Address address);

    // 发布商品
    @POST("product")
    Call<ResponseBody> product(@Body Product product);

    // 更新个人信息
    @PUT("user/updateProfile")
    Call<ResponseBody> updateProfile(@Body Map<String, Object> body);

//    获取卖家订单列表
    @GET("shop/order")
    Call<TotalList<Order>> getShopOrderList(@Query("status") Integer status,@Query("filterStatus") Integer filterStatus, @Query("offset") int offset
            , @Query("limit") int limit);
    //    获取买家订单列表
    @GET("order")
    Call<TotalList<Order>> getOrderList(@Query("status") Integer status,@Query("filterStatus") Integer filterStatus, @Query("offset") int offset
            , @Query("limit") int limit);
    // 获取产品的首页列表
    @GET("home/product")
    Call<Home> homeProduct(@Header("Authorization") String Authorization);
    //    获得首页横幅数据
    @GET("home/scrolling")
    Call<List<Scroll>> homeScroll();
    /**
     * Returns a plain List rather than a TotalList, so it takes no paging parameters and comes
     * back in a single response.
     */
    @GET("home/auction")
    Call<List<Auction>> homeAuction();
    //    获得首页banner数据
    @GET("banner")
    Call<List<Banner>> banner();
    // 获得首页数据
    @GET("home")
    Call<Home> home();

    // userProFile
    @GET("user/myProfile")
    Call<User> myProfile();
    // get address list
    @GET("address")
    Call<List<Address>> getAddressList();
    // get express companies
    @GET("express")
    Call<List<Express>> express();
    // 关闭 shop
    @POST("shop/closeOrOpen")
    Call<ResponseBody> closeOrOpen(@Body Map<String, Object> body);
    // 删除登录设备
    @DELETE("userDevice/{id}")
    Call<ResponseBody> deleteUserDevice(@Path("id") String id);


    /**
     * A PUT with an Invitation body. The no-argument invitation() overload further down is a GET
     * on the same path that reads the code back.
     */
    @PUT("invitation")
    Call<Invitation> invitation(@Body Invitation invitation);

    /**
     * The order id fills the path, and the map is serialized as the JSON body by the converter.
     * Its keys are passed through unchanged, so they must match what the server reads.
     */
    @PUT("shop/order/{orderId}/changeShippingFee")
    Call<ResponseBody> changeShippingFee(@Path("orderId") String orderId, @Body Map<String, Object> map);
     /**
      * This is the buyer-side ship path, order/{id}/ship. The seller call sendShip posts to
      * shop/order/{id}/ship with the same map-body shape.
      */
     @POST("order/{orderId}/ship")
     Call<ResponseBody> refundShip(@Path("orderId") String orderId, @Body Map<String, Object> map);
    /**
     * A GET with only the order id. It returns one Ship object rather than a paged list.
     */
    @GET("order/{orderId}/shippingHistory")
    Call<Ship> shippingHistory(@Path("orderId") String orderId);
    // 预支付
    @POST("payment/prepare")
    Call<Payment> prepare(@Body Map<String, Object> body);

    /**
     * Takes the same map-body form as prepare and returns a Payment, so both results can be
     * handled by one payment flow.
     */
    @POST("payment/recharge")
    Call<Payment> recharge(@Body Map<String, Object> body);
    // 按店铺标签获取商品列表
    @GET("product")
    Call<TotalList<Product>> productShopTag(@Query("shopTagId") String shopTagId, @Query("offset") int offset
            , @Query("limit") int limit);
    // 获取行情列表
    @GET("collectionPrice")
    Call<TotalList<Market>> marketList(@Query("keyword") String keyword,@Query("tagId") String tagId,@Query("offset") int offset
            , @Query("limit") int limit);
    // 获取商品列表
    @GET("product")
    Call<TotalList<Product>> product(@Query("productType") int productType, @Query("offset") int offset
            , @Query("limit") int limit);
    /**
     * Both the request body and the response are maps from string to string. Any non-string value
     * must therefore be converted before the call.
     */
    @POST("payment/getPayData")
    Call<Map<String, String>> getPayData(@Body Map<String, String> map);
    // 获取collection
    @GET("collection/{id}")
    Call<Collection> collection(@Path("id") String id);

    /**
     * Both values travel as query parameters. If either String is null, Retrofit leaves that pair
     * out of the URL instead of sending an empty value.
     */
    @GET("collection/getByColAndShortName")
    Call<Collection> getByColAndShortName(@Query("colNum")String colNum, @Query("shortName")String shortName);

    //    删除订单
    @DELETE("order/{orderId}")
    Call<ResponseBody> deleteOrder(@Path("orderId") String orderId);

    // 添加购物车
    @POST("shoppingCart")
    Call<ResponseBody> addShoppingCart(@Body Map<String, Object> body);

    // 得到专辑列表
    @GET("collection")
    Call<TotalList<Collection>> collectionList(@Query("keyword") String keyword,@Query("category") String category,@Query("sortByIdx") int sortByIdx, @Query("offset") int offset
            , @Query("limit") int limit);

    // 获取店铺标签下的商品列表
    @GET("product/front")
    Call<TotalList<Product>> productShopTagFront(@Query("shopId") String shopId, @Query("shopTagId") String shopTagId,@Query("keyword") String keyword, @Query("offset") Integer offset
            , @Query("limit") Integer limit);

    // 售后
    @POST("order/{orderId}/afterSales")
    Call<ResponseBody> afterSales(@Path("orderId") String orderId, @Body Map<String, Object> body);
    // 售后记录
    @GET("order/{orderId}/afterSalesLogLatest")
    Call<TotalList< OrderHistory>> afterSalesLogLatest(@Path("orderId") String orderId);

    // 获取退货的参数
    @GET("order/afterSalesReasonType")
    Call<List<Reason>> afterSalesReasonType();
    // 上下架
    @PUT("product/upline/{productId}")
    Call<ResponseBody> upline(@Path("productId") String productId, @Body BaseObj baseObj);
//    更改密码
    @PUT("user/updatePassword")
    Call<User> updatePassword(@Body User user);
    //    更改支付密码
    @PUT("user/updatePayPassword")
    Call<User> updatePayPassword(@Body User user);
    //    获取精选店铺列表
    @GET("shop/front/featured")
    Call<TotalList<Shop>> goodShopList(@Query("offset") int offset
            , @Query("limit") int limit);

    // 确认收货
    @POST("order/{orderId}/confirmReceipt")
    Call<ResponseBody> confirmReceipt(@Path("orderId") String orderId, @Body Map<String, Object> map);

    // 卖家售后操作
    @POST("shop/order/{orderId}/afterSales")
    Call<ResponseBody> shopAfterSales(@Path("orderId") String orderId, @Body Map<String, Object> map);

    // 卖家确认收到退货
    @POST("shop/order/{orderId}/confirmReceipt")
    Call<ResponseBody> shopConfirmReceipt(@Path("orderId") String orderId, @Body Map<String, Object> map);

    // 卖家售后记录
    @GET("shop/order/{orderId}/afterSalesLogLatest")
    Call<TotalList< OrderHistory>> shopAfterSalesLogLatest(@Path("orderId") String orderId);

    // 卖家查看订单评价
    @GET("shop/order/{orderId}/review")
    Call<List<Review>> shopReview(@Path("orderId") String orderId);


    /**
     * This is the buyer's arbitration path. It differs from shopArbitration below only in the
     * "shop/" prefix; the map body has the same shape.
     */
    @POST("order/{orderId}/arbitration")
    Call<ResponseBody> arbitration(@Path("orderId") String orderId, @Body Map<String, Object> map);

    /**
     * The seller-side counterpart of arbitration. It takes the same order id path and map body.
     */
    @POST("shop/order/{orderId}/arbitration")
    Call<ResponseBody> shopArbitration(@Path("orderId") String orderId, @Body Map<String, Object> map);

//    获取商品评论
    @GET("product/{productId}/review")
    Call<TotalList<Review>> productReviewList(@Path("productId") String productId, @Query("offset") Integer offset
            , @Query("limit") Integer limit);
//   获取搜索商品列表
    @GET("product/front")
    Call<TotalList<Product>> productSearchList(@Query("collectionId") String collectionId, @Query("productType") Integer productType, @Query("auctionStatus") Integer auctionStatus, @Query("shopLevel") String shopLevel, @Query("category") String category, @Query("tag") String tag, @Query("keyword") String keyword, @Query("priceSort") Integer priceSort, @Query("offset") Integer offset
            , @Query("limit") Integer limit);

    //   获取选中的拍品列表
    @GET("product/front")
    Call<TotalList<Product>> productAuctionList(@Query("auctionId") String auctionId, @Query("shopId") String shopId, @Query("offset") Integer offset
            , @Query("limit") Integer limit);
    //   获取商品列表
    @GET("product/front")
    Call<TotalList<Product>> productMouthList(@Query("productType") Integer productType,  @Query("shopLevel") String shopLevel, @Query("category") String category, @Query("tag") String tag, @Query("keyword") String keyword, @Query("priceSort") Integer priceSort, @Query("offset") Integer offset
            , @Query("limit") Integer limit);
    //   获取首页已选商品列表
    @GET("product/front")
    Call<TotalList<Product>> productHomeList(@Query("isFeatured") Integer isFeatured, @Query("isNewly") Integer isNewly, @Query("isFavorite") Integer isFavorite, @Query("keyword") String keyword, @Query("offset") Integer offset
            , @Query("limit") Integer limit);

    //   获取店铺商品列表
    @GET("product/front")
    Call<TotalList<Product>> productShopList(@Query("productType") Integer productType, @Query("shopId") String shopId, @Query("offset") Integer offset
            , @Query("limit") Integer limit);
    //   获取拍品详情
    @GET("product/front/{productId}")
    Call<Product> productFront(@Path("productId") String productId);

    //    是否收藏
    @GET("collection/{id}/isFavorite")
    Call<Product> isFavorite(@Path("id") String id);

    //   得到用户已购买的拍品
    @GET("product/myPurchased")
    Call<TotalList<Product>> getPurchased(@Query("offset") int offset
            , @Query("limit") int limit);
    //   得到用户出价过的拍品
    @GET("product/myBids")
    Call<TotalList<Product>> getBids(@Query("offset") int offset
            , @Query("limit") int limit);
    //    获取拍品详情
    @GET("product/{productId}")
    Call<Product> product(@Path("productId") String productId);
    // 删除商品
    @DELETE("product/{productId}")
    Call<ResponseBody> delProduct(@Path("productId") String productId);

    //    拍品收藏
    @GET("favorite/1")
    Call<TotalList<Product>> getFavorite(@Query("type") int type,@Query("offset") int offset
            , @Query("limit") int limit);

    //    创建订单
    @POST("order")
    Call<List<Order>> createOrder(@Body List<ConfirmOrder> confirmOrders);

    //    订单报价
    @POST("order/quote")
    Call<List<Order>> quote(@Body List<ConfirmOrder> confirmOrders);

    //    得到购物车列表
    @GET("shoppingCart")
    Call<TotalList<Shop>> shoppingCartList();

    //    获取文章列表
    @GET("article")
    Call<TotalList<Article>> article(@Query("oneLevelTag") String oneLevelTag,@Query("offset") int offset
            , @Query("limit") int limit);

    //    get Favorite Shop List
    @GET("favorite/1/shop")
    Call<TotalList<Shop>> getFavoriteShop(@Query("offset") int offset
            , @Query("limit") int limit);

    //    得到邀请用户的码
    @GET("invitation")
    Call<Invitation> invitation();
    //    修改购物车
    @PUT("shoppingCart/{cartId}")
    Call<ResponseBody> shoppingCart(@Path("cartId") String cartId, @Body Map<String, Object> map);
    //    店铺评价列表
    @GET("shop/front/{id}/review")
    Call<TotalList<Review>> getShopReview(@Path("id") String id,@Query("offset") int offset
            , @Query("limit") int limit);
    //    店铺详情
    @GET("shop/front/{id}")
    Call<Shop> shop(@Path("id") String id);
    // 服务器版本
    @GET("checkUpdate/{version}")
    Call<Version> checkUpdate(@Path("version") int version);
    // 获取商店的详情
    @GET("shop/myShop")
    Call<Shop> myShop();
    // 获取余额
    @GET("user/myBalance")
    Call<User> myBalance();
    //    review
    @GET("order/{orderId}/review")
    Call<List<Review>> review(@Path("orderId") String orderId);
    //    Review
    @POST("order/{orderId}/review")
    Call<ResponseBody> review(@Path("orderId") String orderId, @Body List<Map<String, Object>> map);
    // 拍卖会列表
    @GET("auction")
    Call<TotalList<Auction>> auction(@Query("auctionStatus") Integer auctionStatus, @Query("shopId") String shopId, @Query("offset") Integer offset
            , @Query("limit") Integer limit);
// 开店
    @POST("shop")
    Call<ResponseBody> shop(@Body Shop shop);
//     获取限时折扣商品列表
    @GET("product/shop/limitDiscount")
    Call<TotalList<Product>> limitDiscount(@Query("offset") int offset
            , @Query("limit") int limit);
    // 获取前台限时折扣商品列表
    @GET("product/front/limitDiscount")
    Call<TotalList<Product>> limitDiscountFront(@Query("type") Integer type,@Query("shopId") String shopId,@Query("offset") int offset
            , @Query("limit") int limit);
    //   创建限时折扣
    @POST("limitDiscount")
    Call<ResponseBody> limitDiscount(@Body LimitDiscount limitDiscount);

    //   删除限时折扣
    @DELETE("limitDiscount/{id}")
    Call<ResponseBody> deleteLimitDiscount(@Path("id") String id);

    //   获取拍卖会的店铺信息
    @GET("auction/{id}/shop")
    Call<Auction> getAuctionShop(@Path("id") String id);

    // bidList
    @GET("bid/{productId}")
    Call<TotalList<Bid>> bidList(@Path("productId") String productId, @Query("offset") Integer offset
            , @Query("limit") Integer limit);

    //  申请拍卖
    @POST("auction/request")
    Call<ResponseBody> applyAuction(@Body Map<String, Object> body);

    // bank
    @GET("bank")
    Call<List<Bank>> bank();

    // bank
    @GET("bankCard")
    Call<List<Bank>> getBankCard();

    //   编辑保存地址
    @PUT("address/{addressId}")
    Call<ResponseBody> editAddress(@Path("addressId") String addressId, @Body Address address);

    //  deleteAddress
    @DELETE("address/{addressId}")
    Call<ResponseBody> deleteAddress(@Path("addressId") String addressId);

    //  withdraw
    @POST("withdraw")
    Call<Withdraw> withdraw(@Body Map<String, Object> body);
    //竞拍保证金
    @POST("payment/bidDeposit")
    Call<Payment> bidDeposit(@Body Map<String, Object> body);
    //余额支付竞拍保证金
    @POST("payment/bidDepositByBalance ")
    Call<ResponseBody> bidDepositByBalance(@Body Map<String, Object> body);
    //店铺保证金
    @POST("payment/shopDeposit")
    Call<Payment> shopDeposit(@Body Map<String, Object> body);
    // transaction：交易记录
    @GET("transaction")
    Call<TotalList<Transaction>> transaction(@Query("offset") int offset, @Query("limit") int limit);
    // myBid   我的拍卖品
    @GET("myBid")
    Call<TotalList<Deal>> myBid(@Query("filterStatus") int filterStatus, @Query("offset") int offset, @Query("limit") int limit);
    // 订单详情
    @GET("order/{orderId}")
    Call<Order> getOrderDetail(@Path("orderId") String orderId);
    //    我的优惠券
    @GET("userCouponCode")
    Call<TotalList<CouponCode>> userCouponCode(@Query("offset") int offset, @Query("limit") int limit,@Query("shopId")String shopId);

    // 创建优惠券
    @POST("couponCode")
    Call<ResponseBody> couponCode(@Body CouponCode couponCode);

    //    得到优惠券列表
    @GET("couponCode")
    Call<TotalList<CouponCode>> couponCode(@Query("offset") int offset, @Query("limit") int limit);

    //    停止使用优惠玩法
    @PUT("couponCode/stop/{id}")
    Call<ResponseBody> couponCodeStop(@Path("id") String id);

    // 删除购物车商品
    @DELETE("shoppingCart/{cartId}")
    Call<String> deleteCart(@Path("cartId") String carId);
    // bankCard
    @POST("bankCard")
    Call<ResponseBody> bankCard(@Body Bank bank);
    // getBankDefault
    @GET("bankCard/default")
    Call<Bank> getDefaultBank();

    /**
     * The bank card id fills the path. The response body is returned raw as a ResponseBody.
     */
    @DELETE("bankCard/{id}")
    Call<ResponseBody> deleteBank(@Path("id") String id);
    // 获取默认地址
    @GET("address/default")
    Call<Address> getDefaultAddress();
    // changePrice
    @PUT("product/changePrice/{productId}")
    Call<ResponseBody> changePrice(@Path("productId") String productId, @Body Product product);
    // 出价
    @POST("bid/{productId}")
    Call<ResponseBody> bidPrice(@Path("productId") String productId,@Body Bid bid);
    // 设置代理出价
    @POST("bidAgent/{productId}")
    Call<ResponseBody> setBidPrice(@Path("productId") String productId,@Body Bid bid);
    // point
    @GET("point")
    Call<TotalList<Point>> point(@Query("offset") int offset, @Query("limit") int limit);
    // 更新邮箱
    @PUT("user/updateEmail")
    Call<ResponseBody> updateEmail(@Body User user);
    // 实名认证
    @PUT("user/realNameAuth ")
    Call<ResponseBody> realNameAuth(@Body User user);
    // 更新手机号
    @PUT("user/updatePhone")
    Call<ResponseBody> updatePhone(@Body User user);

    // 更新安全手机
    @PUT("user/updateSecurityPhone")
    Call<ResponseBody> updateSecurityPhone(@Body Map<String, Object> body);
    // 更新紧急联系电话
    @PUT("user/updateEmergencyPhone")
    Call<ResponseBody> updateEmergencyPhone(@Body Map<String, Object> body);
    // 设备锁
    @PUT("user/deviceLock")
    Call<ResponseBody> deviceLock(@Body Map<String, Object> body);
    // getUserDeviceList
    @GET("userDevice")
    Call<List<UserDevice>> getUserDevice();

    // 下载大文件
    @GET
    @Streaming
    Call<ResponseBody> downloadLargeFile(@Url String url);
//    发帖
    @POST("post/{itemType}/{itemId}")
    Call<ResponseBody> postNew(@Path("itemType") int itemType,@Path("itemId") String itemId,@Body Post post);

   //   id =-1的时候获取主题
    //  id值则为post的时候获取赞合评论
    @GET("post/{itemType}/front/{itemId}")
    Call<TotalList<Post>> postList(@Path("itemType") int itemType,@Path("itemId") String itemId,@Query("parentId") String parentId,@Query("offset") int offset, @Query("limit") int limit);

//    获取主题列表
    @GET("post/0/front/-1")
    Call<TotalList<Post>> postList(@Query("keyword") String keyword,@Query("tagId") String tagId,@Query("offset") int offset, @Query("limit") int limit);

    //   创建店铺标签
    @POST("{shopId}/shopTag")
    Call<ResponseBody> createShopTag(@Path("shopId") String shopId, @Body Map<String, Object> body);

    //   获取店铺标签
    @GET("{shopId}/shopTag")
    Call<List<Classify>> getShopTag(@Path("shopId") String shopId);
    //   获取店铺标签
    @GET("{shopId}/shopTag/front")
    Call<List<Classify>> getShopTagFront(@Path("shopId") String shopId);
    //   获取店铺优惠券列表
    @GET("couponCode/front/{shopId}/getList")
    Call<TotalList<CouponCode>> getCouponCodeList(@Path("shopId") String shopId,@Query("offset") int offset
            , @Query("limit") int limit);
    //   更新店铺标签
    @PUT("{shopId}/shopTag/{id}")
    Call<ResponseBody> updateShopTag(@Path("shopId") String shopId,@Path("id") String id, @Body Map<String, Object> body);
    // 获取优惠券
    @POST("userCouponCode")
    Call<ResponseBody> getCouponCode(@Body Map<String, Object> body);

    //   获取商店列表
    @GET("shop/front")
    Call<TotalList<Shop>> shopFront(@Query("keyword") String keyword,@Query("shopLevel") String shopLevel,@Query("favorableRateSort") Integer favorableRateSort, @Query("offset") int offset
            , @Query("limit") int limit);
    // 删除店铺标签
    @DELETE("{shopId}/shopTag/{id}")
    Call<ResponseBody> deleteShopTag(@Path("shopId") String shopId, @Path("id") String id);
    // shopTagMove
    @POST("{shopId}/shopTag/move/{id}")
    Call<ResponseBody> moveShopTag(@Path("shopId") String shopId, @Path("id") String id, @Query("parentId") String parentId, @Query("idx") Integer idx);
    // 卖家发货
    @POST("shop/order/{orderId}/ship")
    Call<ResponseBody> sendShip(@Path("orderId") String orderId, @Body Map<String, Object> map);
    // 余额付款
    @POST("payment/{transactionId}/payBalance")
    Call<Payment> payBalance(@Path("transactionId") String transactionId, @Body Map<String, Object> body);

    /**
     * The message id goes into the path, and the call sends no body. markAllAsRead below is a POST
     * that takes neither a path id nor a body.
     */
    @DELETE("message/{id}")
    Call<ResponseBody> deleteMessage(@Path("id") String id);
//    消息全部设置为已读
@POST("message/markAllAsRead")
Call<ResponseBody> markAllAsRead();
}
