/*
 * Forwards the asset adapter's callbacks to CatalogDetailsActivity. The info popup always opens
 * the asset info dialog. The details callback opens the folder view when moduleId is "0" and the
 * asset info dialog otherwise.
 */
package com.prilatec.learninghub.catalog.views

import com.prilatec.learninghub.adapters.LearningCatalogAssetAdapter
import com.prilatec.learninghub.models.catalogdetails.ModuleDetail

class AssetListener(private val activity: CatalogDetailsActivity) :
        LearningCatalogAssetAdapter.LearningAssetAdapterListener {

    override fun showAssestsInfoPopUp(moduleDetail: ModuleDetail) {
        activity.showAssetInfoDialog(moduleDetail)
    }

    override fun showAssetsDetails(moduleDetail: ModuleDetail) {
        if (moduleDetail.moduleId == "0")
            activity.showFolderDetails()
        else
            activity.showAssetInfoDialog(moduleDetail)
    }
}
