/*
 * Reflects the cart's item count from EpartsCart.totalNumberOfItems in menus and in a tile.
 * setBadge and setCartAction each inflate their own menu resource into the given menu, set item
 * visibility from the count, and forward clicks on custom action views through
 * performIdentifierAction; both always return true. setTile applies the same zero check to a
 * TileComponent and a separate badge TextView.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.components.TileComponent

class EpartsNavigationBarBadge {

        fun setBadge(shoppingCart: EpartsCart, menu: Menu, inflater: MenuInflater): Boolean {
            inflater.inflate(R.menu.options_eparts_overview, menu)

            val badge: MenuItem = menu.findItem(R.id.badge)
            val empty: MenuItem = menu.findItem(R.id.empty)
            val count = shoppingCart.totalNumberOfItems()

            // Zero items shows the empty item instead of the badge, and any other count shows the
            // badge with the number, so a cart of 3 items shows "3".
            if (count == 0) {
                badge.isVisible = false
                empty.isVisible = true
            } else {
                badge.isVisible = true
                // The badge item's action view must be a RelativeLayout containing the count
                // TextView, or the cast fails.
                val itemBadge: RelativeLayout = badge.actionView as RelativeLayout
                val badgeTextView = itemBadge.findViewById<TextView>(R.id.actionbar_notifcation_textview)
                badgeTextView.text = count.toString()
                empty.isVisible = false
            }

            // Clicks on a custom action view do not reach the menu's selection handling by
            // themselves, so they are forwarded with the item's id; both listeners are set
            // whatever the count.
            badge.actionView.setOnClickListener {
                menu.performIdentifierAction(badge.itemId, 0)
            }

            empty.actionView.setOnClickListener {
                menu.performIdentifierAction(empty.itemId, 0)
            }

            return true
        }

        fun setCartAction(shoppingCart: EpartsCart, menu: Menu, inflater: MenuInflater): Boolean {
            inflater.inflate(R.menu.options_shopping_cart, menu)

            val clear: MenuItem = menu.findItem(R.id.clear)
            // The clear item is visible only when the cart holds at least one item.
            clear.isVisible = shoppingCart.totalNumberOfItems() != 0

            clear.actionView.setOnClickListener {
                menu.performIdentifierAction(clear.itemId, 0)
            }

            return true
        }

        fun setTile(context: Context, shoppingCart: EpartsCart, tile: TileComponent, badge: TextView) {
            val count = shoppingCart.totalNumberOfItems()
            if (count == 0) {
                badge.visibility = View.GONE
                tile.setIcon(R.drawable.ic_eparts_cart_empty)
                tile.setSubtitle(context.getString(R.string.EmptyShoppingCartSubtitle))
            } else {
                badge.visibility = View.VISIBLE
                badge.text = count.toString()
                tile.setIcon(R.drawable.ic_eparts_cart)
                tile.setSubtitle(String.format(context.getString(R.string.eparts_shopping_cart_subtitle_count_items), count))
            }
        }
}
