/*
 * RecyclerView adapter over a list of PartDetailContent rows that builds one component per view
 * type and rebinds it by holder. getItemViewType reports each row's style as an int. RecyclerView
 * passes that int to onCreateViewHolder, which turns it back into a PartDetailContentStyle through
 * PartDetailHelper, builds the matching component and gives it full-width layout params and the
 * cart listener once. onBindViewHolder then only pushes new content through
 * IPartDetailContentItem, and deleteItem forwards a row's identifier to the listener's
 * removeFromBasket.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartActionsRetrievePriceComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartActionsSendOrderTotalComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartListItemNoPriceComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartListItemOrderReferenceComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartListItemPriceComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartListItemPriceSubstitutedComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.CartListItemPriceUnavailableComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.ListItemEpartsUnitModelComponent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.components.PartDetailPriceComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemLabelValueComponent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PartDetailContentRecyclerViewAdapter extends RecyclerView.Adapter<PartDetailContentRecyclerViewAdapter.PartDetailContentViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept by reference, so later changes by the
     * caller appear once RecyclerView is notified.
     */
    private ArrayList<PartDetailContent> partDetailContents = new ArrayList<>();
    /**
     * Must map view-type ints back to styles as the inverse of getStyle().getStyle() in
     * getItemViewType, or rows get the wrong component.
     */
    private PartDetailHelper partDetailHelper = new PartDetailHelper();
    public Context context;

    private final WeakReference<ShoppingCartInputListener> shoppingCartListener;

    public class PartDetailContentViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private IPartDetailContentItem item;

        public PartDetailContentViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            // Every view built in onCreateViewHolder must implement IPartDetailContentItem, or
            // this cast throws ClassCastException.
            this.item = (IPartDetailContentItem) itemView;
        }

        public void bindPartDetailContent(PartDetailContent content) {
            this.item.setContent(content);
        }
    }

    public PartDetailContentRecyclerViewAdapter(Context context, ArrayList<PartDetailContent> partDetailContents, ShoppingCartInputListener shoppingCartListener) {
        this.context = context;
        this.partDetailContents = partDetailContents;
        this.shoppingCartListener = new WeakReference<>(shoppingCartListener);
    }

    @Override
    public PartDetailContentRecyclerViewAdapter.PartDetailContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the int getItemViewType returned for some row; the helper turns it back into
        // that row's style.
        PartDetailContentStyle style = partDetailHelper.getContentStyle(viewType);

        Context viewContext = parent.getContext();
        View convertView = null;

        // There is no recycled view to check here, unlike in PartDetailContentAdapter:
        // RecyclerView asks for a new holder only when none of this type is free, so each case
        // simply constructs one.
        switch (style) {
            case ListItem:
                convertView = new ListItemLabelValueComponent(viewContext);
                break;
            case PriceDetail:
                convertView = new PartDetailPriceComponent(viewContext);
                break;
            case CartListItemNoPrice:
                convertView = new CartListItemNoPriceComponent(viewContext);
                break;
            case CartListItemPrice:
                convertView = new CartListItemPriceComponent(viewContext);
                break;
            case CartSendOrderTotalActions:
                convertView = new CartActionsSendOrderTotalComponent(viewContext);
                break;
            case CartRetrievePriceSendOrderActions:
                convertView = new CartActionsRetrievePriceComponent(viewContext);
                break;
            case CartReferenceInput:
                convertView = new CartListItemOrderReferenceComponent(viewContext);
                break;
            case UnitModel:
                convertView = new ListItemEpartsUnitModelComponent(viewContext);
                break;
            case CartListItemSubstituted:
                convertView = new CartListItemPriceSubstitutedComponent(viewContext);
                break;
            case CartListItemUnavailable:
                convertView = new CartListItemPriceUnavailableComponent(viewContext);
                break;
            // These four styles have components in PartDetailContentAdapter but none here; they
            // and unknown styles are logged and leave convertView null.
            case PartDetailHeader:
            case UnavailableItem:
            case MoreInfo:
            case SubstituteItem:
            default:
                convertView = null;
                Log.e("PartDetail", "No template for style " + style);
        }

        //All content is within a full width in a list,
        //this was not forced in XML because in XML it inflates and sets using actual size.
        ViewGroup.LayoutParams viewLayoutParams = new RecyclerView.LayoutParams
                (
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                );
        convertView.setLayoutParams(viewLayoutParams);

        IPartDetailContentItem typedView = (IPartDetailContentItem) convertView;
        // Set once per created view, not per bind, so a view keeps the listener read at creation
        // even when rebound to other rows; get() yields null if it was collected.
        typedView.setShoppingCartListener(this.shoppingCartListener.get());
        return new PartDetailContentViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(PartDetailContentViewHolder holder, int position) {
        // Only content changes on bind; layout params and listener stay as set at creation.
        holder.bindPartDetailContent(partDetailContents.get(position));
    }

    @Override
    public int getItemCount() {
        return partDetailContents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The style's own int is the view type, so rows of the same style share recycled holders.
        return partDetailContents.get(position).getStyle().getStyle();
    }

    public void deleteItem(int position) {
        // The row's identifier is the removal key; this method neither edits partDetailContents
        // nor notifies RecyclerView.
        this.shoppingCartListener.get().removeFromBasket(this.partDetailContents.get(position).getIdentifier());
    }
}
