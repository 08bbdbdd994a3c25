/*
 * In-memory cart for the whole process, with one ShopCarBean list per store id. Every method goes
 * through items, which creates an empty list on first use, so asking about an unknown store adds
 * an empty entry instead of failing. Totals are added up with BigDecimal from the beans' decimal
 * strings, so binary rounding never enters.
 */
package com.garmetor.huikebao.utils;

import com.garmetor.huikebao.model.ShopCarBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外卖购物车，按门店保存
 */
public class ToShopCarUtils {

    private static ToShopCarUtils instance;

    private final Map<String, List<ShopCarBean>> carMap = new HashMap<>();

    public static synchronized ToShopCarUtils getInstance() {
        if (instance == null) {
            instance = new ToShopCarUtils();
        }
        return instance;
    }

    private List<ShopCarBean> items(String storeId) {
        List<ShopCarBean> list = carMap.get(storeId);
        if (list == null) {
            list = new ArrayList<>();
            carMap.put(storeId, list);
        }
        return list;
    }

    /**
     * 加入购物车
     */
    public void addItem(String storeId, ShopCarBean bean) {
        items(storeId).add(bean);
    }

    /**
     * 返回新的列表，调用方可以往里加行而不改变购物车
     */
    public List<ShopCarBean> getShopCarItems(String storeId) {
        // The copy holds the same bean objects, so calling setCount or setReadyMoney on a returned
        // bean still changes the cart.
        return new ArrayList<>(items(storeId));
    }

    /**
     * "p": 商品总价 (数量 x 单价)
     */
    public Map<String, String> getTotalGoodsPriceByStoreId(String storeId) {
        BigDecimal total = BigDecimal.ZERO;
        for (ShopCarBean bean : items(storeId)) {
            // For example, readyMoney "12.5" with count "2" adds 25.0, then "8" with count "1"
            // adds 8, which gives "33.0".
            total = total.add(new BigDecimal(bean.getReadyMoney()).multiply(new BigDecimal(bean.getCount())));
        }
        Map<String, String> map = new HashMap<>();
        map.put("p", total.toPlainString());
        return map;
    }

    /**
     * 餐盒费合计 (数量 x 单个餐盒费)
     */
    public String getTotalGoodsBoxPriceByStoreId(String storeId) {
        BigDecimal total = BigDecimal.ZERO;
        for (ShopCarBean bean : items(storeId)) {
            if (bean.getBoxPrice() != null) {
                // Rows with a null boxPrice add nothing. For example, "1" x "2" plus "0.5" x "1"
                // gives "2.5".
                total = total.add(new BigDecimal(bean.getBoxPrice()).multiply(new BigDecimal(bean.getCount())));
            }
        }
        return total.toPlainString();
    }

    public void removeAllItems(String storeId) {
        items(storeId).clear();
    }
}
