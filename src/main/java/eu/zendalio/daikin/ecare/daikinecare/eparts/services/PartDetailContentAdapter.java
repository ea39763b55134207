/*
 * ListView adapter that renders each PartDetailContent row with a custom component chosen by the
 * row's style. getView reuses the recycled convertView only when it already is the component class
 * that style needs, otherwise builds a fresh one, then pushes the row into it with setContent.
 * Components that accept user input are given the ShoppingCartInputListener before their content.
 * The listener is held through a WeakReference, so get() returns null once it has been collected.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartActionsRetrievePriceComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartActionsSendOrderTotalComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartListItemNoPriceComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartListItemPriceComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.PartDetailHeaderComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.PartDetailMoreInfoComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.PartDetailPriceComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.PartDetailSubstituteComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.PartDetailUnavailableComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemLabelValueComponent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PartDetailContentAdapter extends ArrayAdapter<PartDetailContent> {
    /**
     * Weak, so holding the adapter does not keep the listener from garbage collection; it is
     * re-read with get() on every bind.
     */
    private final WeakReference<ShoppingCartInputListener> shoppingCartListener;

    /**
     * The 0 resource id is never used because getView is overridden and builds its views in code;
     * the list given here is what getItem reads.
     */
    public PartDetailContentAdapter(Context context, ArrayList<PartDetailContent> content, ShoppingCartInputListener shoppingCartListener) {
        super(context, 0, content);
        this.shoppingCartListener = new WeakReference<>(shoppingCartListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Context viewContext = parent.getContext();
        // Each PartDetailContentStyle maps to exactly one component class below, so any recycled
        // view of that class can show any row of that style.
        PartDetailContent content = getItem(position);

        switch (content.getStyle()) {
            // Label/value rows are display only and get content without a listener.
            case ListItem:
                //Reuse previous view if possible
                if (convertView == null || !ListItemLabelValueComponent.class.isInstance(convertView)) {
                    convertView = new ListItemLabelValueComponent(viewContext);
                }

                // The cast succeeds because the check above left a ListItemLabelValueComponent in
                // convertView.
                ListItemLabelValueComponent typedView = (ListItemLabelValueComponent) convertView;

                if (typedView == null) {
                    convertView = new ListItemLabelValueComponent(viewContext);
                    typedView = (ListItemLabelValueComponent) convertView;
                }

                //Request changing content
                //Allowing the creation to render content was not so flexible, supports
                //recycleable lists too
                typedView.setContent(content);
                break;
            // Price detail rows accept input, so they receive the listener and then the content;
            // the listener is whatever get() returns now, null once collected.
            case PriceDetail:
                //Reuse previous view if possible
                if (convertView == null || !PartDetailPriceComponent.class.isInstance(convertView)) {
                    convertView = new PartDetailPriceComponent(viewContext);
                }

                PartDetailPriceComponent typedPartDetailView = (PartDetailPriceComponent) convertView;

                if (typedPartDetailView == null) {
                    convertView = new PartDetailPriceComponent(viewContext);
                    typedPartDetailView = (PartDetailPriceComponent) convertView;
                }

                typedPartDetailView.setShoppingCartListener(this.shoppingCartListener.get());
                typedPartDetailView.setContent(content);
                break;
            // The order total actions row is given content only; this adapter passes it no
            // listener.
            case CartSendOrderTotalActions:
                //Reuse previous view if possible
                if (convertView == null || !CartActionsSendOrderTotalComponent.class.isInstance(convertView)) {
                    convertView = new CartActionsSendOrderTotalComponent(viewContext);
                }

                CartActionsSendOrderTotalComponent cartItemPriceTotal = (CartActionsSendOrderTotalComponent) convertView;

                if (cartItemPriceTotal == null) {
                    convertView = new CartActionsSendOrderTotalComponent(viewContext);
                    cartItemPriceTotal = (CartActionsSendOrderTotalComponent) convertView;
                }

                cartItemPriceTotal.setContent(content);
                break;
            // Same reuse rule; the retrieve-price actions row also gets content but no listener
            // from here.
            case CartRetrievePriceSendOrderActions:
                //Reuse previous view if possible
                if (convertView == null || !CartActionsRetrievePriceComponent.class.isInstance(convertView)) {
                    convertView = new CartActionsRetrievePriceComponent(viewContext);
                }

                CartActionsRetrievePriceComponent actionsRetrieveCartPrice = (CartActionsRetrievePriceComponent) convertView;

                if (actionsRetrieveCartPrice == null) {
                    convertView = new CartActionsRetrievePriceComponent(viewContext);
                    actionsRetrieveCartPrice = (CartActionsRetrievePriceComponent) convertView;
                }

                actionsRetrieveCartPrice.setContent(content);
                break;
            // Unpriced cart rows get the listener first, the only route this adapter gives a
            // component to the cart callbacks such as changeAmount or removeFromBasket.
            case CartListItemNoPrice:
                //Reuse previous view if possible
                if (convertView == null || !CartListItemNoPriceComponent.class.isInstance(convertView)) {
                    convertView = new CartListItemNoPriceComponent(viewContext);
                }

                CartListItemNoPriceComponent typedCartListItemNoPriceComponent = (CartListItemNoPriceComponent) convertView;

                if (typedCartListItemNoPriceComponent == null) {
                    convertView = new CartListItemNoPriceComponent(viewContext);
                    typedCartListItemNoPriceComponent = (CartListItemNoPriceComponent) convertView;
                }

                typedCartListItemNoPriceComponent.setShoppingCartListener(this.shoppingCartListener.get());
                typedCartListItemNoPriceComponent.setContent(content);

                break;
            // Priced cart rows are handled like unpriced ones: listener first, then content.
            case CartListItemPrice:
                //Reuse previous view if possible
                if (convertView == null || !CartListItemPriceComponent.class.isInstance(convertView)) {
                    convertView = new CartListItemPriceComponent(viewContext);
                }

                CartListItemPriceComponent typedCartListItemPriceComponent = (CartListItemPriceComponent) convertView;

                if (typedCartListItemPriceComponent == null) {
                    convertView = new CartListItemPriceComponent(viewContext);
                    typedCartListItemPriceComponent = (CartListItemPriceComponent) convertView;
                }

                typedCartListItemPriceComponent.setShoppingCartListener(this.shoppingCartListener.get());
                typedCartListItemPriceComponent.setContent(content);

                break;

            // Header rows get content and no listener.
            case PartDetailHeader:
                //Reuse previous view if possible
                if (convertView == null || !PartDetailHeaderComponent.class.isInstance(convertView)) {
                    convertView = new PartDetailHeaderComponent(viewContext);
                }

                PartDetailHeaderComponent typedPartDetailHeaderComponent = (PartDetailHeaderComponent) convertView;

                if (typedPartDetailHeaderComponent == null) {
                    convertView = new CartActionsRetrievePriceComponent(viewContext);
                    typedPartDetailHeaderComponent = (PartDetailHeaderComponent) convertView;
                }

                typedPartDetailHeaderComponent.setContent(content);
                break;
            // Substitute rows get content and no listener.
            case SubstituteItem:
                //Reuse previous view if possible
                if (convertView == null || !PartDetailSubstituteComponent.class.isInstance(convertView)) {
                    convertView = new PartDetailSubstituteComponent(viewContext);
                }

                PartDetailSubstituteComponent typedPartDetailSubstituteComponent = (PartDetailSubstituteComponent) convertView;

                if (typedPartDetailSubstituteComponent == null) {
                    convertView = new CartActionsRetrievePriceComponent(viewContext);
                    typedPartDetailSubstituteComponent = (PartDetailSubstituteComponent) convertView;
                }

                typedPartDetailSubstituteComponent.setContent(content);
                break;
            // Unavailable rows get content and no listener.
            case UnavailableItem:
                //Reuse previous view if possible
                if (convertView == null || !PartDetailUnavailableComponent.class.isInstance(convertView)) {
                    convertView = new PartDetailUnavailableComponent(viewContext);
                }

                PartDetailUnavailableComponent partDetailUnavailableComponent = (PartDetailUnavailableComponent) convertView;
                if (partDetailUnavailableComponent == null) {
                    convertView = new PartDetailUnavailableComponent(viewContext);
                    partDetailUnavailableComponent = (PartDetailUnavailableComponent) convertView;
                }

                partDetailUnavailableComponent.setContent(content);
                break;
            // More-info rows receive the listener, whose callbacks include moreInfo(key), before
            // their content.
            case MoreInfo:
                //Reuse previous view if possible
                if (convertView == null || !PartDetailMoreInfoComponent.class.isInstance(convertView)) {
                    convertView = new PartDetailMoreInfoComponent(viewContext);
                }

                PartDetailMoreInfoComponent typedMoreInfoComponent = (PartDetailMoreInfoComponent) convertView;

                if (typedMoreInfoComponent == null) {
                    convertView = new PartDetailMoreInfoComponent(viewContext);
                    typedMoreInfoComponent = (PartDetailMoreInfoComponent) convertView;
                }

                typedMoreInfoComponent.setShoppingCartListener(this.shoppingCartListener.get());
                typedMoreInfoComponent.setContent(content);
                break;
            // Any other style, including CartReferenceInput, UnitModel, CartListItemSubstituted
            // and CartListItemUnavailable, which only the RecyclerView adapter builds, is just
            // logged, and convertView is returned as it was passed in.
            default:
                Log.e("PartDetail", "No template for style " + content.getStyle());
        }

        return convertView;
    }
}
